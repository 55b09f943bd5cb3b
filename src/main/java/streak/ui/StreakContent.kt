/*
 * Chooses the body for one of two tabs inside an animated content transition, keyed by an integer
 * target state. Tab 0 shows the personal view when engagement data is loaded, an error with retry
 * when the error flag is set, and a spinner otherwise. Any other value shows the buddy tab with
 * its respond, wager, remove and retry callbacks. All values come from the shared UI state as it
 * stands at composition.
 */
package streak.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.geometry.Offset
import app.ui.fx.ClaimBurst
import app.ui.game.KwSpinner
import com.zalritec.khelwala.R

internal class StreakContent(
    private val editable: Boolean,
    private val actionHandler: () -> Unit,
    private val uiState: State<StreakUiState>,
    private val buddyIndex: MutableMap<String, Offset>,
    private val viewModel: com.zalritec.khelwala.feature.home.streak.StreakViewModel
) {
    @Composable
    operator fun AnimatedContentScope.invoke(targetState: Int) {
        // Engagement data is checked before the error flag, so loaded data still shows even if the
        // error flag is set.
        if (targetState == 0) {
            val e = uiState.value.engagement
            if (e != null) {
                // Each claim burst passes its milestone and offset to claimMilestone, together
                // with the shared buddyIndex map and the view model.
                youTab(e, uiState.value.goal, uiState.value.claiming, editable, actionHandler, ClaimBurst { m, o -> claimMilestone(buddyIndex, viewModel, m, o) })
            } else if (uiState.value.error) {
                // This retry uses kind 0, which refreshes.
                centerMessage(stringResource(R.string.game_head1), stringResource(R.string.action_retry), StreakActionLambda(0, viewModel))
            } else {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { KwSpinner() }
            }
        } else {
            // The buddy tab's retry uses kind 1, which runs StreakInitializer instead of refresh.
            buddyTab(
                uiState = uiState.value,
                onRespond = StreakBuddyLambda(0, viewModel),
                onWager = StreakBuddyLambda(1, viewModel),
                onRemove = StreakBuddyLambda(2, viewModel),
                onRetry = StreakActionLambda(1, viewModel)
            )
        }
    }
}
