package app.chess

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalritec.khelwala.feature.games.chess.ChessViewModel

/**
 * Holds either the chess or the Mind screen; variant records which constructor ran, and every cast
 * in invoke depends on it. The Mind variant waits in GameAnimatedContentMind.kt until mind is in the build.
 */
class GameAnimatedContent {
    val state: State<*>
    val enabled: Boolean
    val owner: Any
    val controller: Any
    val onAction: () -> Unit
    val viewModel: Any
    val variant: Int

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        if (variant == 0) {
            ChessGamePanel(
                state = state.value as ChessUiState,
                onHumanSquareTap = MultiplayerAction(
                    enabled,
                    owner as ChessFeedback,
                    controller as AppController,
                    viewModel as ChessViewModel,
                    0,
                ),
                onPlayAgain = SequencedActionLambda(owner as ChessFeedback, onAction, 0),
            )
            // Returning here keeps the Mind panel from being composed under the chess panel.
            return
        }
    }

    /**
     * Chess variant: owner is the feedback target and controller the AppController.
     */
    constructor(
        state: State<*>,
        enabled: Boolean,
        owner: ChessFeedback,
        controller: AppController,
        viewModel: ChessViewModel,
        onAction: () -> Unit,
    ) {
        variant = 0
        this.state = state
        this.enabled = enabled
        this.owner = owner
        this.controller = controller
        this.viewModel = viewModel
        this.onAction = onAction
    }
}
