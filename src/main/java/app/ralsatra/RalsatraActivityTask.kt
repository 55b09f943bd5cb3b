/*
 * Runnable dispatched on [kind] against a RalsatraActivity. Kind 0 fades the overlay out over 250
 * ms, 1 closes the guide, 2 starts the session, 3 leaves the session and finishes with
 * RESULT_CANCELED, and any other kind calls runDeferred. Kinds 1 and 2 do nothing once the
 * activity is finishing.
 */
package app.ralsatra

import android.app.Activity
import android.view.View
import com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity

internal class RalsatraActivityTask(
    val activity: com.zalritec.khelwala.core.game.ralsatra.RalsatraActivity,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.overlayView?.animate()?.alpha(0f)?.setDuration(250L)?.start()
            1 -> {
                if (!activity.isFinishing) {
                    val guide = activity.guide
                    if (guide != null) {
                        // A guide with a panel is dismissed; otherwise its view is set to GONE
                        // before hide() is called.
                        if (guide.panel != null) {
                            guide.dismiss()
                        } else {
                            guide.guideView?.visibility = View.GONE
                            guide.hide()
                        }
                    }
                }
            }
            2 -> {
                if (!activity.isFinishing) {
                    activity.session.start()
                }
            }
            3 -> {
                activity.session.leave()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }
            else -> activity.runDeferred()
        }
    }
}
