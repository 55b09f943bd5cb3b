package app.game

import android.view.ViewGroup
import android.widget.FrameLayout
import app.effects.ConfettiBurst
import app.effects.ConfettiSystem
import layout.RelativeOffset
import app.effects.emitter.ConfettiParams
import app.effects.view.ConfettiView
import logging.Logger
import app.ui.BoardPalette
import com.zalritec.khelwala.core.game.GameActivity
import java.util.concurrent.TimeUnit

// Runs one of the activity's UI actions, chosen by kind.
class ActivityTask(private val activity: GameActivity, private val kind: Int) : Runnable {

    /**
     * Callers post this with runOnUiThread; each kind touches views or the activity.
     */
    override fun run() {
        val b = activity
        when (kind) {
            0 -> {
                // Fades to alpha 0 over 300 ms with no delay; a null fadeView skips the whole
                // chain.
                b.fadeView?.animate()?.alpha(0f)?.setStartDelay(0L)?.setDuration(300L)?.start()
            }

            1 -> {
                b.hideOverlay()
            }

            2 -> {
                val c = b.ludoGame
                // Hides the error dialog, if one exists, once the socket connects.
                c.errorDialog?.visible = false
            }

            3 -> {
                try {
                    // The content frame is the host for the confetti overlay; without it nothing
                    // is drawn.
                    val root: ViewGroup? = b.window.decorView.findViewById<FrameLayout>(android.R.id.content)
                    if (root != null) {
                        val view = ConfettiView(b)
                        // Full-size params so particles can reach any point of the content area.
                        view.layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        root.addView(view)
                        val colors = listOf(
                            BoardPalette.primary,
                            BoardPalette.secondary,
                            BoardPalette.tertiary,
                            BoardPalette.accent,
                            BoardPalette.highlight,
                            BoardPalette.contrast
                        )
                        val unit = TimeUnit.SECONDS
                        val params = ConfettiParams()
                        // 3 seconds converted gives a lifetime of 3000 ms.
                        params.lifetime = TimeUnit.MILLISECONDS.convert(3L, unit)
                        // 1.0f / 120 is about 0.0083.
                        params.particleFadeRate = 1.0f / 120
                        val position = RelativeOffset(0.25)
                        val effect = ConfettiBurst(colors, position, params)
                        view.systems.add(ConfettiSystem(effect))
                        // Forces a redraw so the newly added system starts drawing.
                        view.invalidate()
                    }
                } catch (e: Exception) {
                    // Any exception during overlay setup is only logged and never reaches the UI
                    // thread.
                    Logger.error(e, "confetti failed")
                }
            }
            4 -> GameActivity.restartGame(b)
            5 -> {
                // Disconnects before finishing so the socket is closed while the activity still
                // exists.
                b.webSocket.disconnect()
                b.finish()
            }
            else -> {
                // Kind 6, and any other unlisted kind, refreshes the mic button.
                b.refreshMicUi()
            }
        }
    }
}
