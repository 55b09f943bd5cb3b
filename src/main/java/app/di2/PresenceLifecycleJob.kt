package app.di2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalritec.khelwala.MainActivity

/** Runs the presence heartbeat loop while the activity is at least started. */
internal class PresenceLifecycleJob(private val activity: MainActivity) {
    /**
     * Stopping the activity cancels the endless loop; starting it again launches a fresh one.
     */
    suspend operator fun invoke() = activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        PresenceHeartbeatJob(activity)()
    }
}
