/*
 * Acts as a no-argument callback that sends one of four view-model intents, chosen by a numeric
 * action id.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.intent

class HomeIntentLambda(
    private val actionId: Int,
    private val viewModel: HomeViewModel
) : () -> Unit {
    override fun invoke() {
        // Ids 0, 1 and 2 each map to one intent; every other id, negative ones included, falls
        // through to refreshProgress.
        when (actionId) {
            0 -> viewModel.intent { loadHomeData() }
            1 -> viewModel.intent { loadFriendInvites() }
            2 -> viewModel.intent { retrySyncOfflineResults() }
            else -> viewModel.intent { refreshProgress() }
        }
    }
}
