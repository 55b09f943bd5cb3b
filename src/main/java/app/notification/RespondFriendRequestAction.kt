package app.notification

import android.content.BroadcastReceiver
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.domain.repository.FriendsRepository
import z4.a_2

/**
 * Accepts or rejects one friend request from a notification action, then finishes the broadcast
 * that launched it.
 */
class RespondFriendRequestAction(
  private val acceptRequest: Boolean,
  private val friendsRepository: FriendsRepository,
  private val requestId: String,
  private val pendingResult: BroadcastReceiver.PendingResult
) {
  suspend fun run() {
    try {
      when (val result = if (acceptRequest) {
        friendsRepository.acceptFriendRequest(requestId)
      } else {
        friendsRepository.rejectFriendRequest(requestId)
      }) {
        is ErrorResult -> a_2.a.h(result.exception, "Friend request action failed")
        is SuccessResult ->
          a_2.a.a(
              "Friend request $requestId ${if (acceptRequest) "accepted" else "declined"} (${result.data})"
          )
      }
    } catch (exception: Exception) {
      a_2.a.h(exception, "Friend request action failed")
    } finally {
      // Finishing in finally releases the broadcast on success, on an error result and on an
      // exception alike; otherwise the receiver's async work stays open.
      pendingResult.finish()
    }
  }
}
