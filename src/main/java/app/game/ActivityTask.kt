/*
 * Runs one of several UI actions on the game activity, picked by a kind fixed at construction;
 * callers post it with runOnUiThread so each action touches views on the main thread.
 */
package app.game

import logging.Logger
import com.zalritec.khelwala.core.game.GameActivity

// Runs one of the activity's UI actions, chosen by kind.
class ActivityTask(private val activity: GameActivity, private val kind: Int) : Runnable {

    override fun run() {
        val b = activity
        when (kind) {
            0 -> {
                // Fades the view out over 300 ms with no delay; a null fadeView skips this.
                b.fadeView?.animate()?.alpha(0f)?.setStartDelay(0L)?.setDuration(300L)?.start()
            }

            1 -> {
                b.hideOverlay()
            }

            2 -> {
                val c = b.ludoGame
                c.errorDialog?.visible = false
            }

            3 -> {}
            4 -> GameActivity.restartGame(b)
            5 -> {
                b.webSocket.disconnect()
                b.finish()
            }
            else -> {
                b.refreshMicUi()
            }
        }
    }
}
