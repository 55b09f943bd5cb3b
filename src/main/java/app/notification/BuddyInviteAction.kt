/*
 * Runs one buddy-invite notification action against the repository; any failure is only logged,
 * never rethrown.
 */
package app.notification

import android.content.BroadcastReceiver
import app.bot.ErrorResult
import logging.Logger
import com.zalritec.khelwala.domain.repository.EngagementRepository

/**
 * Accepts or removes a buddy for a buddy-invite action, refreshes the repository and
 * always finishes [result].
 */
suspend fun runBuddyInviteAction(
    action: NotificationAction,
    repository: EngagementRepository,
    fromUserId: String,
    result: BroadcastReceiver.PendingResult,
) {
    try {
        val outcome = when (action) {
            // Only BUDDY_ACCEPT accepts; every other action removes the sender.
            NotificationAction.BUDDY_ACCEPT -> repository.acceptBuddy(fromUserId)

            else -> repository.removeBuddy(fromUserId)
        }
        // An ErrorResult is logged yet still falls through to refresh.
        if (outcome is ErrorResult) Logger.error(outcome.exception, "Buddy invite ${action} failed")
        repository.refresh()
    } catch (exception: Exception) {
        Logger.error(exception, "Buddy invite action failed")
    } finally {
        // Finishing in finally releases the pending broadcast even after an exception.
        result.finish()
    }
}
