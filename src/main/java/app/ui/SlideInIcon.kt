/*
 * Draws a hint hand that keeps pushing toward a target point, with a ring expanding there, fading
 * in and out with the visible flag. show sets the target and restarts the motion only when the
 * hand becomes visible; draw advances the fade and the 1.1 s cycle each frame.
 */
package app.ui

import app.dispatch.Assets
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.PI
import kotlin.math.sin

/**
 * SlideInIcon — pointing hand animation with a press ring at the target.
 */
class SlideInIcon(private val assets: Assets) {
    private val baseSize = 64f
    private var targetX = 0f
    private var targetY = 0f
    private var alpha = 0f
    private var time = 0f
    var visible = false
    var scale = 1f

    fun show(x: Float, y: Float, show: Boolean) {
        if (show && !visible) time = 0f
        visible = show
        if (show) { targetX = x; targetY = y }
    }

    fun draw(sr: ShapeRenderer, batch: SpriteBatch, delta: Float) {
        val fadeSpeed = 4f
        // A full fade takes 0.25 s; while fully hidden nothing is drawn and the cycle clock stops.
        alpha = if (visible) (alpha + delta * fadeSpeed).coerceAtMost(1f)
                else (alpha - delta * fadeSpeed).coerceAtLeast(0f)
        if (alpha <= 0f) return

        time += delta
        val cycle = 1.1f
        val t = (time % cycle) / cycle

        val tex = assets.handTexture ?: return

        // Hand: push → idle(hold) → retract
        val pushP: Float; val springback: Float
        // The offset factor eases from 1 to 0 over the first 45% of the cycle, holds at 0 until
        // 60%, then springback grows quadratically back to 1.
        if (t < 0.45f) {
            val raw = t / 0.45f
            val eased = 1f - raw; val easedQuad = eased * eased
            pushP = 1f - (1f - easedQuad); springback = 0f
        } else if (t < 0.6f) {
            pushP = 0f; springback = 0f
        } else {
            val raw = (t - 0.6f) / 0.4f; springback = raw * raw
            pushP = 0f
        }
        // Press pulse while the hand holds
        val pressIntensity = if (t >= 0.45f && t <= 0.6f) sin((t - 0.45f) / 0.15f * PI.toFloat()) else 0f

        // Press ring
        if (t >= 0.45f) {
            // The ring grows from radius 26 to 36 and fades from 0.9 to zero over the rest of the
            // cycle, all times scale.
            val pr = (t - 0.45f) / 0.55f
            PopupShapes.beginFilled(sr)
            PopupShapes.drawRing(sr, targetX, targetY, (26f + 10f * pr) * scale, (3f * pr + 5f) * scale, Palette.labelColor, (1f - pr) * 0.9f * alpha, 28)
            sr.end()
        }

        val handW = (pressIntensity * 0.08f + 1f) * (baseSize * scale)
        val handH = tex.height * handW / tex.width
        val cursorX = targetX - handW * 0.08f
        val cursorY = targetY - handH * 0.15f
        val d = 22f * scale
        // At factor 1 the hand sits 22 and 17.6 units, times scale, along +x and +y from its
        // resting spot.
        val dx = d * (pushP + springback)
        val dy = dx * 0.8f

        batch.begin()
        batch.setColor(Palette.subtitleColor.r, Palette.subtitleColor.g, Palette.subtitleColor.b, alpha)
        batch.draw(tex, cursorX + dx, cursorY + dy, handW, handH)
        batch.setColor(1f, 1f, 1f, 1f)
        batch.end()
    }
}
