/*
 * Handles the accept and decline buttons of a buddy invite notification. It dismisses the
 * notification, takes the engagement repository from the app's singleton Hilt component, and
 * accepts or removes the buddy pair on an IO coroutine while the broadcast is held open.
 */
package com.zalritec.khelwala.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalritec.khelwala.domain.repository.EngagementRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.notification.NotificationAction
import androidx.core.app.NotificationManagerCompat

class BuddyInviteActionReceiver : BroadcastReceiver() {

    /**
     * This receiver isn't injected, so this entry point is how it reaches the singleton-scoped
     * repository.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BuddyInviteEntryPoint {
        fun engagementRepository(): EngagementRepository
    }

    override fun onReceive(context: Context, intent: Intent) {
        // When the lookup finds no matching action, nothing is done.
        val action = NotificationAction.findActionByValue(intent.action) ?: return

        when (action) {
            NotificationAction.BUDDY_ACCEPT,
            NotificationAction.BUDDY_DECLINE -> Unit
            else -> return
        }

        // Without a pair id nothing is cancelled or sent; a missing notification id falls back to
        // 0.
        val pairId = intent.getStringExtra("pairId") ?: return
        val notificationId = intent.getIntExtra("notificationId", 0)
        NotificationManagerCompat.from(context).cancel(null, notificationId)

        val entryPoint = EntryPointAccessors.fromApplication(
            context.applicationContext,
            BuddyInviteEntryPoint::class.java
        )
        val engagementRepository = entryPoint.engagementRepository()

        // goAsync keeps the broadcast alive after onReceive returns; finish in the finally block
        // releases it even when the repository call throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (action == NotificationAction.BUDDY_ACCEPT) {
                    engagementRepository.acceptBuddy(pairId)
                } else {
                    engagementRepository.removeBuddy(pairId)
                }
            } finally {
                pendingResult.finish()
            }
        }
    }
}
