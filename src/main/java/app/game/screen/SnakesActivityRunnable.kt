/*
 * Runs one SnakesActivity task, chosen by kind. Kind 0 stops the session, 1 fades the hint out
 * over 250 ms and 2 handles the guide. Kind 3 resets the session, 4 releases it and finishes
 * cancelled, and any other kind refreshes the mic button.
 */
package app.game.screen

import android.app.Activity
import android.view.View

import com.zalritec.khelwala.core.game.snakes.SnakesActivity

class SnakesActivityRunnable(
    private val activity: SnakesActivity,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.session.stop()
            // The safe calls make this a no-op when there is no hint view.
            1 -> activity.hintView?.animate()?.alpha(0f)?.setDuration(250)?.start()
            2 -> {
                // Kinds 2 and 3 do nothing once the activity is finishing.
                if (!activity.isFinishing) {
                    // An open panel is hidden. Without one, the guide view is hidden and the guide
                    // restarts at step 0.
                    activity.guide?.let { guide ->
                        if (guide.panel != null) guide.hide()
                        else {
                            guide.guideView?.visibility = View.GONE
                            guide.showGuideStep(0)
                        }
                    }
                }
            }

            3 -> {
                if (!activity.isFinishing) activity.session.onReset()
            }

            4 -> {
                activity.session.release()
                activity.setResult(Activity.RESULT_CANCELED)
                activity.finish()
            }

            else -> activity.updateMicButton()
        }
    }
}
