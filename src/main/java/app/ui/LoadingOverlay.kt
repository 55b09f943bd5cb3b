package app.ui

import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.max
import kotlin.math.sin

/**
 * Loading screen: a backdrop, a bobbing logo box with a pulsing spinner, activity dots
 * and a message.
 *
 *  - Phase message per `LoadingPhase` — connecting / loading / preparing / starting /
 *    exiting / returning.
 */
class LoadingOverlay(assets: Assets, private val textRenderer: TextRenderer) {

    /**
     * When this is null, or its texture is null, a solid fill is drawn as the backdrop instead.
     */
    var logo: LoadingSprite? = null

    private var width = 0f
    private var height = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var scale = 1f

    /**
     * Advances only while visible, so the animations pause while hidden.
     */
    var time = 0f

    var isVisible: Boolean = true
    var phase: LoadingPhase = LoadingPhase.LOADING

    private val messages: Map<LoadingPhase, String> = mapOf(
        LoadingPhase.CONNECTING to "Connecting...",
        LoadingPhase.LOADING to "Loading game...",
        LoadingPhase.PREPARING to "Preparing board...",
        LoadingPhase.STARTING to "Get ready!",
        LoadingPhase.EXITING to "Leaving game...",
        LoadingPhase.RETURNING to "Returning to lobby...",
    )

    fun render(shapeRenderer: ShapeRenderer, batch: SpriteBatch, delta: Float) {
        if (!isVisible) return

        time += delta
        val s = scale

        // Backdrop: the logo sprite when its texture is loaded, else a solid fill.
        val localLogo = logo
        if (localLogo != null && localLogo.texture != null) {
            batch.begin()
            localLogo.drawBackground(batch, width, height)
            batch.end()
        } else {
            ShapeDrawing.beginFilled(shapeRenderer)
            shapeRenderer.setColor(ButtonColors.highlight)
            shapeRenderer.rect(0f, 0f, width, height)
            shapeRenderer.end()
        }

        // Logo box with a gentle bob, just above the centre.
        val logoSize = 84f * s
        // Bobs ±6*s with a period of about 1.8 s (2π / 3.5).
        val bob = sin((time * 3.5f).toDouble()).toFloat() * 6f * s
        val logoY = centerY + 30f * s + bob
        ShapeDrawing.beginFilled(shapeRenderer)
        val radius = logoSize / 2f
        // The dots and the message are placed from logoBottom, so they move with the bob.
        val logoBottom = logoY - radius
        ShapeDrawing.drawLayeredRoundRectWithDefaults(
            shapeRenderer,
            centerX - radius, logoBottom, logoSize, logoSize,
            Palette.fontSizeMedium * s,
            Palette.warningColor, TextColors.textSecondary,
            Palette.cornerRadius * s,
        )

        // Spinner: two rows of three dots over the logo box, pulsing in turn.
        val trailDot = 7f * s
        val trailRadius = 20f * s
        for (i in 0 until 6) {
            // dx is -1, 0 or 1 times trailRadius. i < 3 is the upper row; at s = 1 the dots sit at
            // x offsets -20, 0, 20 and y offsets ±16.
            val dx = (i % 3 - 1) * trailRadius
            val dy = if (i < 3) 0.8f * trailRadius else 0.8f * -trailRadius
            // Alpha stays within 0.4 to 1.0, and each dot is shifted 0.6 rad from the previous
            // one.
            val alpha = sin((i * 0.6f + time * 5f).toDouble()).toFloat() * 0.3f + 0.7f
            shapeRenderer.setColor(ShapeDrawing.withAlpha(Palette.defaultColor, alpha))
            shapeRenderer.circle(centerX + dx, logoY + dy, trailDot, 16)
        }

        // Activity dots — three dots below the logo box, rising in turn.
        val dotGap = 16f * s
        // This equals centerX - dotGap, so at s = 1 the dots sit at centerX - 16, centerX and
        // centerX + 16.
        val firstDotX = centerX - 2f * dotGap / 2f
        val dotY = logoBottom - 92f * s
        shapeRenderer.setColor(Palette.labelColor)
        for (i in 0 until 3) {
            // The negative half of the sine is clamped to zero, so each dot rests half of every
            // roughly 1 s cycle.
            val rise = max(sin((0.94f * i + time * 6.28f).toDouble()).toFloat(), 0f) * 8f * s
            shapeRenderer.circle(i * dotGap + firstDotX, dotY + rise, s * 5f, 12)
        }
        // The shape pass ends before batch.begin, so the two renderers never overlap.
        shapeRenderer.end()

        // Phase message, just below the logo box.
        batch.begin()
        // A phase with no entry falls back to "Loading...".
        val message: String? = messages.get(phase)
        textRenderer.drawCentered(
            batch, (if ((message != null)) message else "Loading..."),
            centerX, logoBottom - s * 50f, FontSize.LARGE, Palette.warningColor
        )
        batch.end()
    }

    fun resize(width: Float, height: Float) {
        this.width = width
        this.height = height
        this.centerX = width / 2f
        this.centerY = height / 2f
        // This uses the same 390-wide reference as the exit dialog.
        this.scale = width / 390f
    }
}
