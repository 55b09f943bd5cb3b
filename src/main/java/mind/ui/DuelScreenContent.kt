/*
 * Wraps a MindDuelScreen call as a composable function value; both branches of kind make the same
 * call with the same three captured arguments.
 */
package mind.ui

import androidx.compose.runtime.Composable
import com.zalritec.khelwala.feature.games.mind.MindViewModel

/** Shows [MindDuelScreen] with the captured arguments. */
private class DuelScreenContent(val navigator: NavAction, val actions: GameSeatLabelProvider, val viewModel: MindViewModel, val kind: Int) : @Composable () -> Unit {

@Composable override fun invoke() = when (kind) {
        0 -> MindDuelScreen(navigator, actions, viewModel)
        else -> MindDuelScreen(navigator, actions, viewModel)
    }
}
