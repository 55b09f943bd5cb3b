/*
 * Shows a text on the UI thread: kind 0 logs it and shows it in the game's error dialog, and any
 * other kind shows a long toast.
 */
package app.game

import android.widget.Toast
import app.ui.showError
import logging.Logger
import com.zalritec.khelwala.core.game.GameActivity

class MessageTask(private val activity: GameActivity, private val text: String, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val b = activity
                val msg = text
                val g = b.ludoGame
                Logger.error("Showing error dialog: $msg")
                // Nothing is shown if the dialog is null.
                g.errorDialog?.showError(msg)
            }

            else -> {
                val b = activity
                val msg = text
                Toast.makeText(b, msg, Toast.LENGTH_LONG).show()
            }
        }
    }
}
