/*
 * Handles the decline button of a game invite notification; any other action is ignored. It
 * cancels the notification, takes the friends repository from the singleton Hilt component, and
 * declines the invite on an IO coroutine, with goAsync keeping the broadcast open until finish.
 */
package com.zalritec.khelwala.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalritec.khelwala.domain.repository.FriendsRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notification.NotificationAction
import androidx.core.app.NotificationManagerCompat

class GameInviteActionReceiver : BroadcastReceiver() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface GameInviteEntryPoint {
        fun friendsRepository(): FriendsRepository
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = NotificationAction.findActionByValue(intent.action) ?: return
        // Only declining is handled here; every other known action returns before anything is
        // cancelled.
        if (action != NotificationAction.INVITE_DECLINE) return

        // Without an invite id nothing happens; without a notification id, id 0 is cancelled.
        val inviteId = intent.getStringExtra("inviteId") ?: return
        val notificationId = intent.getIntExtra("notificationId", 0)

        NotificationManagerCompat.from(context).cancel(null, notificationId)

        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            GameInviteEntryPoint::class.java
        )
        val friendsRepository = entryPoint.friendsRepository()

        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                friendsRepository.declineGameInvite(inviteId)
            } finally {
                // Runs even when declineGameInvite throws, so the pending broadcast is always
                // finished.
                pendingResult.finish()
            }
        }
    }
}
