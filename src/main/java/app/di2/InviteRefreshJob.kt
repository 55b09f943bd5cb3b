/*
 * Accepts a pushed game invite and reacts to the result: a join stores its room id in
 * PendingRoomJoin, and each of the two other outcomes shows a long toast. The invite list is then
 * refetched whatever the outcome was.
 */
package app.di2

import android.widget.Toast
import app.notification.PushDestination as ActivityHelper
import app.notification.InviteOutcomes
import app.notification.InviteRefused
import app.notification.JoinInvite
import app.notification.Join as JoinLobby
import app.notification.NotificationHelper
import app.notification.PendingRoomJoin
import com.zalritec.khelwala.MainActivity
import logging.Logger

internal class InviteRefreshJob(
    private val activity: MainActivity,
    private val inviteRequest: ActivityHelper,
) {
    suspend operator fun invoke() {
        // The cast throws ClassCastException unless the request is a JoinInvite, and the current
        // time is passed in milliseconds.
        val outcome = NotificationHelper.acceptInvite(
            activity.friendsApi, inviteRequest as JoinInvite, System.currentTimeMillis(),
        )
        when (outcome) {
            is JoinLobby -> PendingRoomJoin.pendingRoomId.value = outcome.roomId
            InviteOutcomes ->
                Toast.makeText(activity, 2131690092, Toast.LENGTH_LONG).show()
            InviteRefused ->
                Toast.makeText(activity, 2131690093, Toast.LENGTH_LONG).show()
        }
        // A failed refresh is logged and swallowed, so invoke still returns normally.
        try { activity.friendsRepository.getGameInvites() }
        catch (e: Exception) { Logger.warn(e, "Invite refresh failed") }
    }
}
