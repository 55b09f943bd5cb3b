/*
 * Stops the in-flight send-request job for one recipient and clears the pending-request fields of
 * the friend state.
 */
package app.friends

import com.zalritec.khelwala.feature.friends.FriendsViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class CancelPendingJob(
    private val model: FriendsViewModel,
    private val sentToId: String,
) {
    suspend fun run(scope: SimpleSyntax<FriendState, *>) {
        // If no job is tracked for sentToId, remove returns null and cancel is skipped, but the
        // state below is still cleared.
        model.activeJobs.remove(sentToId)?.cancel()
        scope.reduce {
            state.copy(
                myPendingRequest = null,
                sendingRequestTo = null
            )
        }
    }
}
