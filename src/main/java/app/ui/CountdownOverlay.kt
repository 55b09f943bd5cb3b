/*
 * Draws a full-screen countdown before play: a bouncing disc for each second, then a gold burst
 * with "GO!", then a call to onFinished. drawCountdown starts a run when the game state enters the
 * countdown phase and measures seconds against the wall clock. It also advances the animation
 * clocks that drawText reads, so drawCountdown must run before drawText in each frame. width and
 * height must hold the screen size, since every position and size scales from them.
 */
package app.ui

import app.dispatch.TextRenderer
import app.game.GameActionHandler
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Countdown overlay with expanding circle animations.
 */
class CountdownOverlay {
    /**
     * The centre and a scale factor relative to a 390-wide layout are both derived from this size.
     */
    var width = 0f
    var height = 0f
    /**
     * The shown second is remainingSeconds minus the whole seconds elapsed since startTimeMillis.
     */
    private var remainingSeconds = 0
    private var startTimeMillis = 0L
    /**
     * Seconds since the shown second last changed; drives the bounce, the fade and the ray
     * rotation.
     */
    private var animTime = 0f
    private var displayedSecond = 0
    private var running = false
    /**
     * Set once the count reaches zero; the run ends only after flashProgress climbs from 0 to 1.
     */
    private var finishing = false
    private var flashProgress = 0f
    var onFinished: GameActionHandler? = null
    private val digitLabels = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

    /**
     * Milliseconds left until the countdown ends, read only when a run starts; zero or less means
     * unknown.
     */
    var pendingStartMillis = -1L

    fun drawCountdown(shapeRenderer: ShapeRenderer, state: GameState, delta: Float) {
        // A run starts once per countdown phase; running stays true until the burst ends, so later
        // frames skip this block.
        if (state.phase == GamePhase.COUNTDOWN && !running) {
            running = true
            val nowMs = System.currentTimeMillis()
            val pending = pendingStartMillis
            if (pending > 0) {
                // Pending time known: start from its whole seconds, between 1 and 9
                remainingSeconds = (((pending + 999) / 1000).toInt()).coerceIn(1, 9)
                // Shift the start so the elapsed time matches the pending time
                val offsetMs = remainingSeconds * 1000L - pending
                startTimeMillis = nowMs - offsetMs
            } else {
                // No pending time: use the state's countdown, at least 3
                remainingSeconds = if (state.countdown < 3) 3 else state.countdown.toInt()
                startTimeMillis = nowMs
            }
            displayedSecond = remainingSeconds; animTime = 0f; finishing = false; flashProgress = 0f
        }
        if (!running) return

        val elapsed = System.currentTimeMillis() - startTimeMillis
        var currentSecond = remainingSeconds - (elapsed / 1000L).toInt()
        if (currentSecond < 0) currentSecond = 0

        // The run ends on the frame after the burst completes; resetting the flags lets a later
        // countdown phase start afresh.
        if (currentSecond <= 0 && flashProgress >= 1f) {
            running = false; finishing = false; flashProgress = 0f
            onFinished?.invoke()
            return
        }

        // Each change of second restarts the per-second animation, and reaching zero switches to
        // the burst.
        if (currentSecond != displayedSecond) {
            animTime = 0f; displayedSecond = currentSecond
            if (currentSecond <= 0) {
                finishing = true
                flashProgress = 0f
            }
        }

        // Capping the frame delta at 0.1 s stops a long stall from skipping the animation; the
        // flash grows 1.6 per second, taking about 0.625 s.
        val dt = delta.coerceAtMost(0.1f); animTime += dt
        if (finishing) {
            flashProgress = (flashProgress + dt * 1.6f).coerceAtMost(1f)
        }

        PopupShapes.beginFilled(shapeRenderer)
        shapeRenderer.color = PopupShapes.withAlpha(Palette.overlayColor, 0.42f)
        shapeRenderer.rect(0f, 0f, width, height)
        shapeRenderer.end()

        val cx = width / 2f; val cy = height / 2f

        // In the burst, 16 gold rays turn slowly around a disc that grows to 1.4 times its size
        // while the rays lengthen and all fades to 30% opacity.
        if (finishing && currentSecond <= 0) {
            val flash = flashProgress
            val fadeOut = 1f - 0.7f * flash
            val circleAlpha = fadeOut.coerceIn(0f, 1f)
            val expand = 1f + flash * 0.4f
            val screenScale = width / 390f
            val baseRadius = width * 0.2f * expand
            PopupShapes.beginFilled(shapeRenderer)
            for (r in 0 until 16) {
                val angle = animTime * 0.5f + r.toFloat() / 16 * PI.toFloat() * 2f
                val rayStart = 1.05f * baseRadius
                val rayLen = rayStart + width * flash * 0.6f
                val cosA = cos(angle); val sinA = sin(angle)
                shapeRenderer.color = PopupShapes.withAlpha(PieceColors.goldPiece, circleAlpha * fadeOut)
                shapeRenderer.rectLine(cx + cosA * rayStart, cy + sinA * rayStart,
                    cx + cosA * rayLen, cy + sinA * rayLen,
                    (flash * 0.5f + 1f) * (14f * screenScale))
            }
            PopupShapes.drawLipCircle(shapeRenderer, cx, cy, baseRadius,
                PieceColors.yellowPieceAlt, PieceColors.whitePiece,
                Palette.cornerRadius * 1.5f * screenScale, PieceColors.bluePiece, screenScale * 5f, circleAlpha, 64)
            shapeRenderer.end()
        } else if (currentSecond > 0) {
            // The scale rises from 0.5 to 1.25 in the first 0.125 s, settles to 1 by 0.175 s, then
            // wobbles by 5%. From 0.85 s the fade falls 6 per second, reaching zero near 1.02 s.
            val phase = animTime * 4f
            val elasticScale = when {
                phase < 0.5f -> phase * 1.5f + 0.5f
                phase < 0.7f -> 1.25f - (phase - 0.5f) * 1.25f
                else -> sin(phase * 3f) * 0.05f + 1f
            }
            val fadeOut = if (animTime > 0.85f)
                (1f - (animTime - 0.85f) * 6f).coerceIn(0f, 1f) else 1f

            val screenScale = width / 390f
            val radius = width * 0.18f * elasticScale

            PopupShapes.beginFilled(shapeRenderer)

            // A gold halo expands and fades once per second of animTime.
            val gt = animTime % 1f
            shapeRenderer.color = PopupShapes.withAlpha(PieceColors.goldPiece, (1f - gt) * 0.35f * fadeOut)
            shapeRenderer.circle(cx, cy, radius * (gt * 0.5f + 1.15f), 64)
            PopupShapes.drawLipCircle(shapeRenderer, cx, cy, radius,
                PieceColors.redPiece, PieceColors.greenPiece,
                Palette.cornerRadius * 1.5f * screenScale, PieceColors.bluePiece, screenScale * 5f, fadeOut, 64)

            shapeRenderer.color = PopupShapes.withAlpha(Palette.warningColor, 0.12f * fadeOut)
            shapeRenderer.circle(cx, cy + radius * 0.35f, radius * 0.55f, 48)

            shapeRenderer.end()
        }
    }

    fun drawText(batch: SpriteBatch, textRenderer: TextRenderer, state: GameState) {
        // Uses the same clock as drawCountdown and the animTime it left in this frame.
        if (!running) return
        val elapsed = System.currentTimeMillis() - startTimeMillis
        var currentSecond = remainingSeconds - (elapsed / 1000L).toInt()
        if (currentSecond < 0) currentSecond = 0

        val cx = width / 2f; val cy = height / 2f
        val alpha = if (animTime > 0.85f && currentSecond > 0)
            (1f - (animTime - 0.85f) * 6f).coerceIn(0f, 1f) else 1f

        // The label table covers 1 to 9, zero shows "GO!", and larger values are formatted.
        val text = if (currentSecond <= 0) "GO!" else if (currentSecond < 10) digitLabels[currentSecond] else currentSecond.toString()
        val textColor = if (currentSecond <= 0) PieceColors.blackPiece else PieceColors.yellowPiece
        val color = PopupShapes.withAlphaAlt(textColor, alpha)
        val font = textRenderer.assets.fontXLarge
        val baseScaleX = font.data.scaleX
        val prevFontColor = textRenderer.tempColor.set(font.color)
        // The shared font is enlarged and recoloured, then both are restored so other text keeps
        // its look.
        font.data.setScale(2.2f * baseScaleX)
        font.color = color
        val layout = textRenderer.layout; layout.setText(font, text)
        font.draw(batch, text, cx - layout.width / 2f, cy + layout.height / 2f)
        font.data.setScale(baseScaleX); font.color = prevFontColor
    }
}
