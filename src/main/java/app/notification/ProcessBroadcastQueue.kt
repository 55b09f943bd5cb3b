package app.notification

import com.zalritec.khelwala.notification.NotificationViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Waits briefly, shows the next queued banner, then dismisses it after five seconds. */
suspend fun processBroadcastQueue(model: NotificationViewModel) {
    delay(500L)
    // An empty queue returns here without showing or dismissing anything.
    val next = model.pendingItems.removeFirstOrNull() ?: return
    model.uiState.update { it.copy(banner = next, isVisible = true) }
    // The banner stays visible five seconds before dismissal.
    delay(5000L)
    model.dismissCurrent()
}
