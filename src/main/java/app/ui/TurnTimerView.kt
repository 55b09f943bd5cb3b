/*
 * Draws a ring that empties as the current turn's time runs out, and calls onTimeout once when it
 * is empty. render must run every frame during play. It measures wall-clock time between calls,
 * skips time while dice or move animations run or paused is set, and restarts when the state's
 * reset counter changes. resetForTurn can preset the elapsed time, and resize places and sizes the
 * ring from the screen size.
 */
package app.ui

import app.game.GameActionHandler
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import kotlin.math.cos
import kotlin.math.sin

class TurnTimerView {

    // ==================== STATE ====================
    var centerX = 0f
    var centerY = 0f
    var outerRadius = 3f
    var innerRadius = 0f
    var scale = 1f

    /**
     * Seconds counted toward the limit; grows from frame deltas only while not frozen.
     */
    private var elapsedSeconds = 0f
    private var progress = 0f
    /**
     * -1 differs from any counter seen, so the next playing frame after a reset counts as a new
     * turn.
     */
    private var lastResetCounter = -1
    private var lastUpdateMillis = 0L
    private var timeoutFired = false
    var onTimeout: GameActionHandler? = null

    var paused = false

    // ==================== COLORS ====================
    private val normalColor = DiceColors.timerFill
    private val trackColor = DiceColors.timerTrack
    private val warningColor = DiceColors.timerWarning
    private val criticalColor = DiceColors.timerCritical

    // ==================== RENDER ====================
    fun render(shapeRenderer: ShapeRenderer, state: GameState) {
        // Reset timer when not actively playing
        if (state.phase != GamePhase.PLAYING) {
            // Leaving play clears the count, so returning to play restarts the turn.
            elapsedSeconds = 0f
            lastResetCounter = -1
            return
        }

        // The ring is not drawn until the timer has started
        if (!state.timerStarted) return

        val currentResetCounter = state.timerResetCounter

        // Detect turn change and restart the elapsed time
        if (currentResetCounter != lastResetCounter) {
            elapsedSeconds = 0f
            lastResetCounter = state.timerResetCounter
            lastUpdateMillis = System.currentTimeMillis()
            timeoutFired = false
        }

        val isDiceAnimating = state.diceAnimation?.isRolling == true
        val isMoveAnimating = state.moveAnimationInProgress

        // Pause timer countdown during dice animation, move animation, or when paused
        val timerFrozen = isDiceAnimating || isMoveAnimating || paused
        val nowMillis = System.currentTimeMillis()
        // lastUpdateMillis advances even while frozen, so frozen time is never added later.
        val frameDeltaMillis = if (lastUpdateMillis <= 0L) 0L else nowMillis - lastUpdateMillis
        lastUpdateMillis = nowMillis
        if (!timerFrozen) {
            elapsedSeconds += frameDeltaMillis / 1000f
        }

        // With a limit of 10, total is 10.5 s: warning colour at 5.25 s, critical at 7.875 s, and
        // the timeout at 10.5 s.
        val baseLimit = if (state.turnTimerMax > 0) state.turnTimerMax.toFloat() else 7f
        // Half a second of margin past the visible limit
        val MARGIN_SECONDS = 0.5f
        val totalSeconds = baseLimit + MARGIN_SECONDS
        progress = (elapsedSeconds / totalSeconds).coerceIn(0f, 1f)

        // Fire timeout once when the ring reaches zero
        if (progress >= 1f && !timeoutFired) {
            timeoutFired = true
            onTimeout?.invoke()
        }

        // The arc runs clockwise from the top, and as time passes its far end moves back toward
        // the top.
        val remainingAngle = (1f - progress) * 360f

        // Color changes as the ring empties:
        // below 50% elapsed: normal
        // 50-75% elapsed: warning
        // 75-100% elapsed: critical
        val color = when {
            progress >= 0.75f -> criticalColor
            progress >= 0.5f -> warningColor
            else -> normalColor
        }

        // Track ring
        PopupShapes.beginFilled(shapeRenderer)
        shapeRenderer.color = trackColor
        drawArc(shapeRenderer, centerX, centerY, innerRadius, outerRadius, 0f, 360f)
        shapeRenderer.end()

        // Countdown arc
        if (remainingAngle > 0f) {
            PopupShapes.beginFilled(shapeRenderer)
            shapeRenderer.color = color
            drawArc(shapeRenderer, centerX, centerY, innerRadius, outerRadius, 90f, -remainingAngle)
            shapeRenderer.end()
        }
    }

    // ==================== HELPERS ====================
    fun resetForTurn(turnRemainingMs: Long, turnTimeoutMs: Long) {
        // A timeout of zero or less uses 7 s. For example, 10000 ms with 3000 ms left gives 7 s
        // elapsed, and the result is never below zero.
        val base = if (turnTimeoutMs > 0) turnTimeoutMs / 1000f else 7f
        // The preset lasts only if render has already seen the current reset counter; otherwise
        // the next render treats it as a new turn and clears it.
        elapsedSeconds = (base - turnRemainingMs / 1000f).coerceAtLeast(0f)
        timeoutFired = false
    }

    /**
     * Fills a band from radius ir - or out to ir with 48 quads, each split into two triangles; a
     * negative sweep walks clockwise from startDeg. Callers wrap it in a filled begin/end pair.
     */
    private fun drawArc(shapeRenderer: ShapeRenderer, cx: Float, cy: Float, ir: Float, or: Float, startDeg: Float, sweepDeg: Float) {
        val segments = 48
        val innerR = ir - or
        val outerR = ir
        val absSweep = if (sweepDeg < 0) -sweepDeg else sweepDeg
        val direction = if (sweepDeg >= 0) 1f else -1f

        val step = absSweep / segments
        for (i in 0 until segments) {
            val a1 = Math.toRadians((startDeg + direction * i * step).toDouble()).toFloat()
            val a2 = Math.toRadians((startDeg + direction * (i + 1) * step).toDouble()).toFloat()
            val ix1 = cx + cos(a1.toDouble()).toFloat() * innerR
            val iy1 = cy + sin(a1.toDouble()).toFloat() * innerR
            val ox1 = cx + cos(a1.toDouble()).toFloat() * outerR
            val oy1 = cy + sin(a1.toDouble()).toFloat() * outerR
            val ix2 = cx + cos(a2.toDouble()).toFloat() * innerR
            val iy2 = cy + sin(a2.toDouble()).toFloat() * innerR
            val ox2 = cx + cos(a2.toDouble()).toFloat() * outerR
            val oy2 = cy + sin(a2.toDouble()).toFloat() * outerR
            shapeRenderer.triangle(ix1, iy1, ox1, oy1, ox2, oy2)
            shapeRenderer.triangle(ix1, iy1, ox2, oy2, ix2, iy2)
        }
    }

    // ==================== RESIZE ====================
    fun resize(w: Float, h: Float) {
        // Sizes follow a 390-wide layout: for width 780, scale is 2, outerRadius 10 and
        // innerRadius 65.52, so the band spans radii 55.52 to 65.52, centred 18% across and 12%
        // up.
        scale = w / 390f
        outerRadius = scale * 5f
        innerRadius = w * 0.12f * 0.7f
        centerX = w * 0.18f
        centerY = h * 0.12f
    }
}
