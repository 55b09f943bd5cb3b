/*
 * Refreshes home data and the notification-blocked flag each time the observed lifecycle reaches
 * ON_RESUME; all other events are ignored.
 */
package app.home

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.intent
import app.quest.NotificationBanner

class LifecycleResumeObserver(
    private val viewModel: HomeViewModel,
    private val context: Context,
    private val notifBlocked: MutableState<Boolean>
) : LifecycleEventObserver {
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        if (event == Lifecycle.Event.ON_RESUME) {
            viewModel.intent {
                with(ResumeIntent(viewModel)) { apply() }
            }
            // The flag is recomputed from the Context on every resume, so a permission changed in
            // system settings while the app was paused shows on return.
            notifBlocked.value = NotificationBanner.needsNotificationPermission(context)
        }
    }
}
