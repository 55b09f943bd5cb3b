/*
 * Pull-to-refresh handler that queues a friends reload on the view model, waits 600 ms, then ends
 * the indicator; the indicator is ended by that fixed delay, not by the load finishing.
 */
package app.friends

import androidx.compose.material3.pulltorefresh.PullToRefreshState
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent

class RefreshIntent(
    private val viewModel: FriendsViewModel,
    private val refreshState: PullToRefreshState,
) {

    suspend operator fun CoroutineScope.invoke() {
        viewModel.intent(transformer = LoadFriendsIntent(viewModel))
        delay(600)
        refreshState.endRefresh()
    }
}
