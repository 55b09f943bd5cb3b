package app.di2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.zalritec.khelwala.MainActivity

/** Collects session-expired events while the activity is at least started. */
internal class ActivityStartedCollector(private val activity: MainActivity) {
    /**
     * Collection is cancelled when the activity stops and restarted from scratch whenever it
     * starts again.
     */
    suspend operator fun invoke() = activity.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        SessionExpiredCollector(activity)()
    }
}
