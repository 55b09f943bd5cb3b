/*
 * Each render call adds delta to elapsed before checking state.reconnecting, so the pulse and
 * orbit phases keep advancing while the overlay is hidden. While reconnecting, drawing goes in
 * three passes: the backdrop, then every shape inside one filled ShapeRenderer pass, then the text
 * in one SpriteBatch pass, all sized by sc. sample uses extra as its random source, which only the
 * emitter constructor assigns.
 */
package app.effects

import app.config.EmitterConfig
import app.ui.roundedRect
import app.config.VariedValue
import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.ui.ButtonColors
import app.ui.Palette
import app.ui.PanelStyles
import app.ui.PopupShapes
import app.ui.ThemeBackground
import app.util.MathHelpers
import com.zalritec.khelwala.core.game.state.GameState
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws a full-screen overlay while the game is reconnecting:
 * a background texture or scrim, a pulsing signal icon, a ring of dots
 * and a "Connection Lost" label.
 * Built from an emitter config, it instead samples randomized values.
 */
class ReconnectIndicator {

    /**
     * Neither constructor assigns height, so it stays zero until it is set from outside.
     */
    var height = 0f
    var elapsed = 0f

    // Text renderer for the overlay, emitter config for the emitter form.
    val delegate: Any

    // Viewport width for the overlay, emission value for the emitter form.
    var width = 0f

    // Background for the overlay, random source for the emitter form.
    var extra: Any? = null

    constructor(assets: Assets, textRenderer: TextRenderer) {
        delegate = textRenderer
    }

    /**
     * The emitter form keeps its own Random in extra for sample to draw from.
     */
    constructor(emitterConfig: EmitterConfig, width: Float) {
        val random = Random()
        delegate = emitterConfig
        this.width = width
        extra = random
    }

    fun render(shapeRenderer: ShapeRenderer, renderer: SpriteBatch, state: GameState, delta: Float) {
        elapsed += delta
        if (!state.reconnecting) return

        // Scale relative to a 390-wide layout; a width of 780 gives sc 2, which doubles every
        // offset and radius.
        val sc = width / 390f

        val background = extra as ThemeBackground?
        if (background != null && background.texture != null) {
            renderer.begin()
            val texture = background.texture
            if (texture != null) {
                // The backdrop is drawn slightly transparent, and the tint is reset to white
                // afterwards so later draws on this batch are not faded.
                renderer.setColor(1f, 1f, 1f, 0.97f)
                renderer.draw(texture, 0f, 0f, width, height)
                renderer.setColor(1f, 1f, 1f, 1f)
            }
            renderer.end()
        } else {
            PopupShapes.beginFilled(shapeRenderer)
            shapeRenderer.setColor(PopupShapes.withAlpha(ButtonColors.highlight, 0.95f))
            shapeRenderer.rect(0f, 0f, width, height)
            shapeRenderer.end()
        }

        val cx = width / 2f
        val cy = height / 2f
        val iconY = 70f * sc + cy

        PopupShapes.beginFilled(shapeRenderer)
        PopupShapes.roundedRect(shapeRenderer, cx, iconY, sc * 46f,
            Palette.warningColor, PanelStyles.standard, Palette.cornerRadius * sc)

        // Three rings, each drawn as an outer arc and then a smaller warning-colored arc over a
        // wider sweep, which leaves a band; the 0.5 radian phase offsets make the pulse ripple
        // from ring to ring.
        for (i in 2 downTo 0) {
            val radius = MathHelpers.lerpScaled(i.toFloat(), 9f, 10f, sc)
            val angle = elapsed * 3f + i * 0.5f
            // Alpha swings between 0.35 when sin is -1 and 1.0 when sin is 1.
            val alpha = 0.35f + 0.65f * (0.5f + 0.5f * sin(angle))
            shapeRenderer.setColor(PopupShapes.withAlpha(Palette.defaultColor, alpha))
            val arcY = iconY - 16f * sc
            shapeRenderer.arc(cx, arcY, radius, 50f, 80f, 14)
            shapeRenderer.setColor(Palette.warningColor)
            shapeRenderer.arc(cx, arcY, radius - sc * 4f, 45f, 90f, 14)
        }

        shapeRenderer.setColor(Palette.defaultColor)
        shapeRenderer.circle(cx, iconY - sc * 16f, sc * 4f, 12)

        val dotsY = cy - sc * 30f
        // Eight dots, spaced 45 degrees apart, orbit at 4 radians per second.
        for (i in 0 until 8) {
            val fraction = i.toFloat() / 8
            val angle = elapsed * 4 + PI.toFloat() * fraction * 2f
            val dx = MathHelpers.scaledOffset(cos(angle), 24f, sc, cx)
            val dy = MathHelpers.scaledOffset(sin(angle), 24f, sc, dotsY)
            // Brightness rises with the index: dot 0 gets 0.2 and dot 7 gets 1.075, clamped to 1,
            // which gives a fading tail.
            val brightness = (fraction + 0.2f).coerceIn(0f, 1f)
            shapeRenderer.setColor(PopupShapes.withAlpha(Palette.labelColor, brightness))
            shapeRenderer.circle(dx, dy, MathHelpers.lerpScaled(brightness, 0.4f, 0.6f, sc * 5f), 10)
        }

        // The shape pass has to end before the batch begins, because the two renderers should not
        // be drawing at the same time.
        shapeRenderer.end()

        renderer.begin()

        (delegate as TextRenderer).drawCentered(renderer, "Connection Lost",
            cx, dotsY - sc * 62f, FontSize.LARGE, Palette.warningColor)

        (delegate as TextRenderer).drawCentered(renderer, "Attempting to reconnect...",
            cx, dotsY - sc * 92f, FontSize.BODY, Palette.dividerColor)

        renderer.end()
    }

    fun sample(range: VariedValue): Float {
        // A disabled range contributes nothing and does not draw from the random source.
        if (!range.enabled) {
            return 0f
        }
        // Random factor in [-1, 1)
        val factor = (extra as Random).nextFloat() * 2f - 1f
        val base = range.base
        return MathHelpers.scaledOffset(base, range.spread, factor, base)
    }
}
