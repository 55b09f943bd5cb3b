/*
 * Starts the friends screen by queuing two separate intents, a friend load without a spinner and a
 * pending-request load. It then cancels any earlier refresh job and launches RefreshFriendsJob on
 * viewModelScope.
 */
package app.friends

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.intent

internal fun InitFriendsAction(viewModel: FriendsViewModel) {
    viewModel.intent { LoadFriendsIntent(viewModel, showSpinner = false) }
    viewModel.intent { LoadPendingRequestsIntent(viewModel) }
    // Replace any running refresh job with a new one
    viewModel.loadJob?.cancel()
    viewModel.loadJob = viewModel.viewModelScope.launch {
        RefreshFriendsJob(viewModel)
    }
}
