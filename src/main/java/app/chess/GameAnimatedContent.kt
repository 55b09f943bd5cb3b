/*
 * Chooses between two result screens based on which constructor built the instance: variant 0
 * shows the chess game panel, and variant 1 shows the mind results panel with a play-again action,
 * a bot switcher and up to four suggested bots. Both constructors store their inputs in shared
 * fields typed Any or State<*>, and invoke casts them back. Each cast holds only because the
 * constructor that set variant also supplied the matching types. In variant 1 the MindViewModel is
 * kept in owner.
 */
package app.chess

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import app.games.PlayAgainAction
import mind.ui.DuelController as MindFeedback
import mind.ui.ActionRunner as MindFeedbackAction
import mind.ui.Results as MindResultPanel
import mind.ui.MindUiState
import game.BotRoster
import mind.ui.GameSeatLabelProvider
import com.zalritec.khelwala.feature.games.mind.MindViewModel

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
            // Without this return the chess instance would fall into the mind branch and fail when
            // casting owner to MindViewModel.
            return
        }

        val model = owner as MindViewModel
        val bot = model.bot
        MindResultPanel(
            state = state.value as MindUiState,
            jodoResult = bot,
            label = bot?.let(MindViewModel.Companion::displayName),
            // Bots after the current one, wrapping around, up to four.
            entries = model.bot?.let { selected ->
                val bots = BotRoster.BOTS
                // Assumes selected is in BOTS. With six bots A–F and C selected (index 2), drop(3)
                // gives D, E, F and take(2) appends A, B, giving D, E, F, A, B. That list is
                // filtered by unlocked tier and then cut to its first four.
                val selectedIndex = bots.indexOf(selected)
                bots
                    .drop(selectedIndex + 1)
                    .plus(bots.take(selectedIndex))
                    .filter { model.isTierUnlocked(it.tier) }
                    .take(4)
            } ?: emptyList(),
            extras = MindViewModel.Companion::displayName,
            primaryAction = PlayAgainAction(
                enabled,
                controller as MindFeedback,
                viewModel as GameSeatLabelProvider,
                model,
                state,
                1,
            ),
            listener = model::switchBot,
            secondaryAction = MindFeedbackAction(
                controller as MindFeedback,
                onAction,
                0,
            ),
        )
    }

    constructor(
        state: State<*>,
        enabled: Boolean,
        owner: ChessFeedback,
        controller: AppController,
        viewModel: ChessViewModel,
        onAction: () -> Unit,
    ) {
        // Variant 0 tells invoke to cast the fields back to the chess types.
        variant = 0
        this.state = state
        this.enabled = enabled
        this.owner = owner
        this.controller = controller
        this.viewModel = viewModel
        this.onAction = onAction
    }

    constructor(
        owner: MindViewModel,
        state: State<*>,
        enabled: Boolean,
        controller: MindFeedback,
        viewModel: GameSeatLabelProvider,
        onAction: () -> Unit,
    ) {
        variant = 1
        this.owner = owner
        this.state = state
        this.enabled = enabled
        this.controller = controller
        this.viewModel = viewModel
        this.onAction = onAction
    }
}
