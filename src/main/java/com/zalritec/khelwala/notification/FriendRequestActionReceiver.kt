/*
 * Handles the accept and reject buttons of a friend request notification. It checks the action,
 * reads the request id, and cancels the notification through the system NotificationManager. It
 * then takes the friends repository from the singleton Hilt component and sends the answer on an
 * IO coroutine, holding the broadcast open with goAsync until that work ends.
 */
package com.zalritec.khelwala.notification

import android.app.NotificationManager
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

class FriendRequestActionReceiver : BroadcastReceiver() {

    /**
     * This receiver isn't injected, so the repository is reached through this entry point.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface FriendRequestEntryPoint {
        fun friendsRepository(): FriendsRepository
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = NotificationAction.findActionByValue(intent.action) ?: return
        when (action) {
            NotificationAction.FRIEND_ACCEPT,
            NotificationAction.FRIEND_DECLINE -> Unit
            else -> return
        }

        // A missing request id stops before the notification is cancelled; a missing notification
        // id reads as 0.
        val requestId = intent.getStringExtra("requestId")
            ?: return
        val notificationId = intent.getIntExtra("notificationId", 0)
        val accept = action == NotificationAction.FRIEND_ACCEPT

        // If the service isn't a NotificationManager, the cast gives null and the notification
        // stays shown, while the answer is still sent.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(notificationId)

        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            FriendRequestEntryPoint::class.java
        )
        val friendsRepository = entryPoint.friendsRepository()

        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (accept) {
                    friendsRepository.acceptFriendRequest(requestId)
                } else {
                    friendsRepository.rejectFriendRequest(requestId)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
