/*
 * Declines one game invite from a notification action, then calls getGameInvites; an exception
 * from either call is logged, and the broadcast's PendingResult is finished in every case.
 */
package app.notification

import android.content.BroadcastReceiver
import com.zalritec.khelwala.domain.repository.FriendsRepository
import logging.Logger

class DeclineGameInviteAction(
  private val friendsRepository: FriendsRepository,
  private val inviteId: String,
  private val pendingResult: BroadcastReceiver.PendingResult
) {
  suspend fun run() {
    try {
      friendsRepository.declineGameInvite(inviteId)
      friendsRepository.getGameInvites()
    } catch (exception: Exception) {
      Logger.warn(exception, "Game invite decline failed")
    } finally {
      pendingResult.finish()
    }
  }
}
