/*
 * Forwards each session-expired event from the session manager to an AppEventCollector built with
 * argument 7, and collection never returns normally.
 */
package app.di2

import app.data.AppEventCollector
import com.zalritec.khelwala.MainActivity

/** Collects the session manager's session-expired events. */
internal class SessionExpiredCollector(private val activity: MainActivity) {
    suspend operator fun invoke(): Nothing =
        activity.sessionManager.sessionExpired.collect(AppEventCollector(activity, 7))
}
