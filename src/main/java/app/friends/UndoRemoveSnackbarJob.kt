/*
 * Shows a short snackbar saying a request was declined, with an undo action, and then either
 * restores the request or makes the decline final. Tapping undo calls undoRejection. Any other
 * ending removes the request's job from the view model's active jobs, and if one was stored it
 * cancels that job and answers the request with false and true.
 */
package app.friends

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.CoroutineScope
import com.zalritec.khelwala.R

internal class UndoRemoveSnackbarJob : suspend (CoroutineScope) -> Unit {
    private val snackbarHostState: SnackbarHostState
    private val context: Context
    private val viewModel: FriendsViewModel
    private val request: OfferUndoReject

    constructor(
        snackbarHostState: SnackbarHostState,
        context: Context,
        viewModel: FriendsViewModel,
        request: OfferUndoReject,
    ) : super() {
        this.snackbarHostState = snackbarHostState
        this.context = context
        this.viewModel = viewModel
        this.request = request
    }

    override suspend fun invoke(scope: CoroutineScope) {
        // The host shows one snackbar at a time and showSnackbar waits for the current one, so
        // dismissing it first lets this one appear at once.
        snackbarHostState.currentSnackbarData?.dismiss()
        var shownSnackbarResult = this.snackbarHostState.showSnackbar(
            this.context.getString(R.string.friends_request_declined),
            this.context.getString(R.string.common_undo),
            false,
            androidx.compose.material3.SnackbarDuration.Short
        )
        var result = shownSnackbarResult
        ;
        if (result == androidx.compose.material3.SnackbarResult.ActionPerformed) {
            this.viewModel.undoRejection(this@UndoRemoveSnackbarJob.request.requestId)
        } else {
            // When no job is stored for the id, nothing more happens, so a second dismissal for
            // the same request does not answer it twice.
            val pendingJob =
                this.viewModel.activeJobs.remove(this.request.requestId)
            if (pendingJob != null) {
                pendingJob.cancel(null)
                this.viewModel.respondToFriendRequest(this@UndoRemoveSnackbarJob.request.requestId, false, true)
            }
        }
    }
}
