package app.di2

import com.zalritec.khelwala.MainActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import logging.Logger

/** Loop: if the stored flag is set, send a presence heartbeat, then wait 30s. */
internal class PresenceHeartbeatJob(private val activity: MainActivity) {
    suspend operator fun invoke() {
        while (true) {
            if (activity.preferencesDataStore.isLoggedInFlow.first()) {
                // A failed heartbeat is logged rather than thrown, so the loop keeps running.
                try { activity.friendsApi.sendPresenceHeartbeat() } catch (e: Exception) { Logger.warn(e, "presence heartbeat failed") }
            }
            // The only way out is cancellation, which delay observes.
            delay(30 * 1000L)
        }
    }
}
