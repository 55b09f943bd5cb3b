/*
 * Accepts or rejects one friend request from a notification action, as acceptRequest selects, and
 * logs the result: a warning for ErrorResult, a debug line for SuccessResult, and nothing for any
 * other result. A thrown exception is logged too, and the broadcast's PendingResult is finished in
 * every case.
 */
package app.notification

import android.content.BroadcastReceiver
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.domain.repository.FriendsRepository
import logging.Logger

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
        is ErrorResult -> Logger.warn(result.exception, "Friend request action failed")
        is SuccessResult ->
          Logger.debug(
              "Friend request $requestId ${if (acceptRequest) "accepted" else "declined"} (${result.data})"
          )
        else -> Unit
      }
    } catch (exception: Exception) {
      Logger.warn(exception, "Friend request action failed")
    } finally {
      pendingResult.finish()
    }
  }
}
