// ActivityTask's kind 3 (the winner's confetti over the game), moved out of app/game/ActivityTask.kt: it draws on the
// confetti view vendored from Konfetti (app.effects.view.ConfettiView, ConfettiBurst, ConfettiSystem, ConfettiParams),
// which no file holds and no served package gives. Not built (out-of-build.txt).
import android.view.ViewGroup
import android.widget.FrameLayout
import app.effects.ConfettiBurst
import app.effects.ConfettiSystem
import layout.RelativeOffset
import app.effects.emitter.ConfettiParams
import app.effects.view.ConfettiView
import app.ui.BoardPalette
import java.util.concurrent.TimeUnit
            /**
             * Kind 3 lays a full-screen ConfettiView over the activity's content frame and starts
             * one burst in it. If that frame is not found, nothing is shown.
             */
            3 -> {
                try {
                    // android.R.id.content is the frame that holds the activity's own layout, so
                    // the view is added on top of the game.
                    val root: ViewGroup? = b.window.decorView.findViewById<FrameLayout>(android.R.id.content)
                    if (root != null) {
                        val view = ConfettiView(b)
                        view.layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        root.addView(view)
                        // The burst is given these six BoardPalette colours.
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
                        // TimeUnit.MILLISECONDS.convert(3, SECONDS) gives 3000, so the lifetime is
                        // set to 3000 ms.
                        params.lifetime = TimeUnit.MILLISECONDS.convert(3L, unit)
                        params.particleFadeRate = 1.0f / 120
                        val position = RelativeOffset(0.25)
                        val effect = ConfettiBurst(colors, position, params)
                        view.systems.add(ConfettiSystem(effect))
                        // invalidate asks for a redraw, so the view draws the system that was just
                        // added.
                        view.invalidate()
                    }
                } catch (e: Exception) {
                    Logger.error(e, "confetti failed")
                }
            }
