/*
 * Lays out and draws a top-of-screen HUD row with libGDX: a signal-strength panel with latency
 * text on the left, a countdown pill in the centre and two round icon buttons on the right.
 * updateLayout must run first, and again on every resize, because render, renderText and both hit
 * tests read the scaled positions it stores. Each frame, render draws all shapes and ends the
 * shape renderer itself, then renderText draws the strings into a SpriteBatch. The latency text
 * width that renderText measures sets the panel width in render, so until renderText has run once
 * the panel has no room for the text.
 */
package app.ui

import app.dispatch.FontSize
import app.dispatch.TextRenderer
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.ConnectionQuality
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import java.util.Locale
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Game HUD — top row with connection quality, timer, and two round icon buttons.
 * Signal bars, a gear icon and a hook-shaped icon with a dot.
 */
internal class GameHud {
    /**
     * Ratio of screen width to a 390-unit reference width; every size below is a base value
     * multiplied by it, and the defaults match scale 1.
     */
    var scale = 1f
    var baseY = 0f
    var leftX = 0f
    var centerX = 0f
    var rightX = 0f

    var spacing = 3f
    var halfSpacing = 1.5f
    /**
     * Heights of the four signal bars in reference units; the last one also sets the row's
     * vertical extent.
     */
    val barHeights = floatArrayOf(4f, 7f, 10f, 13f)

    var padding = 10f
    var timerIconSize = 14f
    var timerGap = 6f
    var rowHeight = 30f
    var gaugeDiameter = 36f
    var gaugeRadius = 20f

    /**
     * The Long.MIN_VALUE and Int.MIN_VALUE sentinels differ from any real reading, so the first
     * renderText call always builds and measures the strings; later calls redo that only when the
     * value changes.
     */
    private var latencyMs = Long.MIN_VALUE
    private var latencyText = ""
    private var latencyTextWidth = 0f
    private var lastTimerSeconds = Int.MIN_VALUE
    private var timerText = ""

    /**
     * Example: a 780×1600 screen with no top inset gives scale 2, topGap 40, baseY 1600 − 40 − 26
     * = 1534, centerRowY 1547 and rightX 780 − 20 − 40 = 720.
     */
    fun updateLayout(screenWidth: Float, screenHeight: Float) {
        scale = screenWidth / 390f
        // Falls back to no inset if reading the safe-area inset throws.
        val safeTop = try { Gdx.graphics.safeInsetTop.toFloat() } catch (e: Throwable) { 0f }
        val topGap = 20f * scale + safeTop

        spacing = 3f * scale
        halfSpacing = 1.5f * scale
        padding = 10f * scale
        timerIconSize = 14f * scale
        timerGap = 6f * scale
        gaugeDiameter = 40f * scale
        gaugeRadius = 24f * scale
        rowHeight = 30f * scale

        // y grows upward, so baseY is the bottom of the tallest bar, placed topGap plus that bar's
        // height below the top edge.
        baseY = screenHeight - topGap - barHeights[3] * scale
        leftX = padding

        centerX = screenWidth / 2f
        rightX = screenWidth - padding - gaugeDiameter / 2f
    }

    /**
     * Vertical centre of the HUD row, half the tallest bar above baseY; every panel, icon and text
     * line is centred on it.
     */
    fun centerRowY(): Float = baseY + barHeights[3] * scale / 2f

    /**
     * Circular hit test on the right button; comparing squared distance with 1.5 × radius² widens
     * the accepted radius by √1.5, about 22 %, beyond the drawn circle.
     */
    fun hitsRightIcon(touchX: Float, touchY: Float): Boolean {
        val hitR = gaugeDiameter / 2f
        val dx = touchX - rightX
        val dy = touchY - centerRowY()
        return dx * dx + dy * dy <= hitR * hitR * 1.5f
    }

    /**
     * Same test for the button one diameter plus 10 × scale left of rightX, the x that render uses
     * for that button (620 in the 780-wide example).
     */
    fun hitsLeftIcon(touchX: Float, touchY: Float): Boolean {
        val gaugeX = rightX - gaugeDiameter - scale * 10f
        val hitR = gaugeDiameter / 2f
        val dx = touchX - gaugeX
        val dy = touchY - centerRowY()
        return dx * dx + dy * dy <= hitR * hitR * 1.5f
    }

    /**
     * Draws nothing during GamePhase.WAITING; otherwise it opens drawing through PopupShapes.begin
     * and closes it with shapeRenderer.end() at the end.
     */
    fun render(shapeRenderer: ShapeRenderer, state: GameState) {
        if (state.phase == GamePhase.WAITING) return
        val popupShapes = PopupShapes

        popupShapes.begin(shapeRenderer)

        val connectionQuality: ConnectionQuality = state.connectionQuality
        // Both the lit-bar colour and the number of lit bars come from the connection quality;
        // DISCONNECTED lights none, so all four bars use the unlit colour.
        val barColor: Color = when (connectionQuality) {
            ConnectionQuality.EXCELLENT -> BackgroundColors.backgroundBoard
            ConnectionQuality.GOOD -> BackgroundColors.backgroundBoard
            ConnectionQuality.FAIR -> BackgroundColors.backgroundSide
            ConnectionQuality.POOR -> BackgroundColors.backgroundInput
            ConnectionQuality.DISCONNECTED -> BackgroundColors.backgroundHover
        }
        val bars: Int = when (connectionQuality) {
            ConnectionQuality.EXCELLENT -> 4
            ConnectionQuality.GOOD -> 3
            ConnectionQuality.FAIR -> 2
            ConnectionQuality.POOR -> 1
            ConnectionQuality.DISCONNECTED -> 0
        }

        val sigX = leftX
        val sigY = centerRowY()
        // Four bars with three gaps take four spacings plus three half-spacings, 16.5 units at
        // scale 1; the panel adds padding on both sides, a 5-unit gap and the measured latency
        // text.
        val sigContentW = spacing * 4 + halfSpacing * 3
        val sigW = padding * 2 + sigContentW + scale * 5f + latencyTextWidth
        val sigH = rowHeight
        val sigTop = BackgroundColors.backgroundBase
        val sigBot = BackgroundColors.backgroundAlt
        popupShapes.drawPanel(shapeRenderer, sigX, sigY - sigH / 2f, sigW, sigH, sigTop, sigBot, Palette.shadowDepth * scale)

        val barsX = sigX + padding
        val barBaseY = baseY + (barHeights[3] * scale / 2f) - barHeights[3] * scale / 2f
        // Bar i sits spacing + halfSpacing to the right of the previous one; it is a rect
        // shortened by half a spacing and capped with a circle of radius spacing/2, so the rounded
        // top reaches exactly barH.
        for (i in 0 until 4) {
            val barH = barHeights[i] * scale
            val bx = barsX + i * (spacing + halfSpacing)
            shapeRenderer.color = if (i < bars) barColor else BackgroundColors.backgroundSelected
            shapeRenderer.rect(bx, barBaseY, spacing, barH - spacing / 2f)
            shapeRenderer.circle(bx + spacing / 2f, barBaseY + barH - spacing / 2f, spacing / 2f, 8)
        }

        // The timer shows when either a start time or a remaining-time value is positive; once
        // remaining reaches 0 it stays visible at zero.
        if (state.gameStartTime > 0 || state.gameTimeRemaining > 0) {
            val remaining: Int = remainingSeconds(state)
            // 46 units for the digits, padding on both sides and the clock icon with its gap make
            // 86 units at scale 1; renderText repeats this formula to place the text after the
            // icon.
            val pillWidth = scale * 46f + padding * 2 + timerIconSize + timerGap
            val pillHeight = rowHeight
            val pillX = centerX - pillWidth / 2f
            val pillY = centerRowY()
            val innerRadius = scale * 1.6f
            // Colours change at 60 seconds and again at 30; the top colour, bottom colour and
            // clock colour are all picked by the same thresholds.
            val timerColor: Color = when { remaining <= 30 -> BackgroundColors.backgroundHeader; remaining <= 60 -> BackgroundColors.backgroundDialog; else -> BackgroundColors.backgroundBase }
            val timerAlt: Color = when { remaining <= 30 -> BackgroundColors.backgroundFooter; remaining <= 60 -> BackgroundColors.backgroundOverlay; else -> BackgroundColors.backgroundAlt }
            popupShapes.drawPanel(shapeRenderer, pillX, pillY - pillHeight / 2f, pillWidth, pillHeight, timerColor, timerAlt, Palette.shadowDepth * scale)

            val iconCX = pillX + padding
            val iconCY = centerRowY()
            val clockSize = timerIconSize / 2f
            val clockColor: Color = when { remaining <= 30 -> Palette.warningColor; remaining <= 60 -> Palette.errorColor; else -> BackgroundColors.backgroundCard }
            shapeRenderer.color = clockColor
            // The clock face is filled in the clock colour, then two hands in the pill colour run
            // from its centre, one up to 0.6 of the radius and one right to 0.45.
            shapeRenderer.circle(iconCX + clockSize, iconCY, clockSize, 20)
            shapeRenderer.color = timerColor
            shapeRenderer.rectLine(iconCX + clockSize, iconCY, iconCX + clockSize, iconCY + clockSize * 0.6f, innerRadius)
            shapeRenderer.rectLine(iconCX + clockSize, iconCY, iconCX + clockSize + clockSize * 0.45f, iconCY, innerRadius)
        }

        val r = rightX
        val c = centerRowY()
        val btnR = gaugeDiameter / 2f
        popupShapes.drawCircleButton(shapeRenderer, r, c, btnR, BackgroundColors.backgroundBase, BackgroundColors.backgroundAlt, Palette.shadowDepth * scale, segments = 32)

        // Each of the 8 gear spokes is a quad spanning ±π/16 around its angle, from radius
        // spokeEnd, which lies inside the hub, out to spokeLen, drawn as two triangles; a small
        // circle in the panel colour then punches the centre hole.
        val iconR = gaugeRadius / 2f
        val hub = iconR * 0.62f
        val spokeLen = iconR * 0.9f
        val spokeEnd = hub * 0.85f
        val hubInnerR = iconR * 0.28f
        val spokeCount = 8
        val ang = (Math.PI / spokeCount * 0.5f).toFloat()
        shapeRenderer.color = BackgroundColors.backgroundCard
        shapeRenderer.circle(r, c, hub, 24)
        for (i in 0 until spokeCount) {
            val angle = (2.0 * Math.PI * i / spokeCount).toFloat()
            val a0 = angle - ang
            val a1 = angle + ang
            val cos0 = cos(a0.toDouble()).toFloat()
            val sin0 = sin(a0.toDouble()).toFloat()
            val cos1 = cos(a1.toDouble()).toFloat()
            val sin1 = sin(a1.toDouble()).toFloat()
            val x0 = r + cos0 * spokeEnd
            val y0 = c + sin0 * spokeEnd
            val x1 = r + cos0 * spokeLen
            val y1 = c + sin0 * spokeLen
            val x2 = r + cos1 * spokeLen
            val y2 = c + sin1 * spokeLen
            val x3 = r + cos1 * spokeEnd
            val y3 = c + sin1 * spokeEnd
            shapeRenderer.triangle(x0, y0, x1, y1, x2, y2)
            shapeRenderer.triangle(x0, y0, x2, y2, x3, y3)
        }
        shapeRenderer.color = BackgroundColors.backgroundBase
        shapeRenderer.circle(r, c, hubInnerR, 16)

        val gaugeCX = rightX - gaugeDiameter - scale * 10f
        val gaugeCY = centerRowY()
        val gaugeR = gaugeDiameter / 2f
        val gaugeTop = BackgroundColors.backgroundBase
        val gaugeBot = BackgroundColors.backgroundAlt
        popupShapes.drawCircleButton(shapeRenderer, gaugeCX, gaugeCY, gaugeR, gaugeTop, gaugeBot, Palette.shadowDepth * scale, segments = 32)

        // An arc of radius 0.22 × gaugeRadius, centred one line width above the button centre,
        // runs from 165° clockwise to −90° in 14 segments, with a dot at each joint so the joins
        // look round.
        val gr = gaugeRadius
        val lineW = gr * 0.13f
        val arcR = gr * 0.22f
        val pCX = gaugeCX
        val pCY = gaugeCY + lineW
        val arcStart = 165.0
        val arcEnd = -90.0
        val segs = 14
        val dotR = lineW / 2f
        shapeRenderer.color = BackgroundColors.backgroundCard

        var prevDX = pCX + cos(Math.toRadians(arcStart)).toFloat() * arcR
        var prevDY = pCY + sin(Math.toRadians(arcStart)).toFloat() * arcR
        shapeRenderer.circle(prevDX, prevDY, dotR, 10)

        for (i in 1..segs) {
            val angle = Math.toRadians(arcStart + (arcEnd - arcStart) * i / segs)
            val ex = pCX + cos(angle).toFloat() * arcR
            val ey = pCY + sin(angle).toFloat() * arcR
            shapeRenderer.rectLine(prevDX, prevDY, ex, ey, lineW)
            shapeRenderer.circle(ex, ey, dotR, 10)
            prevDX = ex
            prevDY = ey
        }

        // From the arc's lowest point a straight stem drops to 0.2 × gaugeRadius below the button
        // centre; a separate dot sits lower, at 0.38 × gaugeRadius.
        val pinTipX = prevDX
        val pinTipY = gaugeCY - gr * 0.2f
        shapeRenderer.rectLine(prevDX, prevDY, pinTipX, pinTipY, lineW)
        shapeRenderer.circle(pinTipX, pinTipY, dotR, 10)

        val pinCY = gaugeCY - gr * 0.38f
        val pinCR = lineW * 0.62f
        shapeRenderer.circle(gaugeCX, pinCY, pinCR, 12)

        shapeRenderer.end()
    }

    fun renderText(batch: SpriteBatch, textRenderer: TextRenderer, state: GameState) {
        if (state.phase == GamePhase.WAITING) return
        // The text and its width are rebuilt only on change, measured with the renderer's shared
        // layout object.
        if (state.latencyMs != latencyMs) {
            latencyMs = state.latencyMs
            latencyText = "${state.latencyMs}ms"
            val layout = textRenderer.layout
            layout.setText(textRenderer.getFont(FontSize.SMALL), latencyText)
            latencyTextWidth = layout.width
        }
        val sigContentW = spacing * 4 + halfSpacing * 3
        // Text x repeats the bar-block width from render plus the same 5-unit gap, so it lands
        // inside the panel whose width was sized from latencyTextWidth.
        val sigX = leftX + padding + sigContentW
        textRenderer.drawText(
            batch, latencyText, sigX + scale * 5f, centerRowY(),
            FontSize.SMALL, BackgroundColors.backgroundPanel
        )

        if (state.gameStartTime > 0 || state.gameTimeRemaining > 0) {
            val remaining = remainingSeconds(state)
            // Formats mm:ss with Locale.US so digits are ASCII on every device locale; for example
            // 175 seconds gives "02:55", and minutes above 99 print with more digits.
            if (remaining != lastTimerSeconds) {
                lastTimerSeconds = remaining
                val minutes = remaining / 60
                val seconds = remaining % 60
                timerText = String.format(Locale.US, "%02d:%02d", minutes, seconds)
            }
            val timerPillWidth = scale * 46f + padding * 2 + timerIconSize + timerGap
            val pillX = centerX - timerPillWidth / 2f
            val textX = pillX + padding + timerIconSize + timerGap
            // The text switches to the warning colour only at 30 seconds or less.
            val timerTextColor = if (remaining <= 30) Palette.warningColor else BackgroundColors.backgroundPanel
            textRenderer.drawText(
                batch, timerText, textX, centerRowY(),
                FontSize.MEDIUM, timerTextColor
            )
        }
    }

    companion object {
        /**
         * With a start time, the result is derived from the wall clock: gameTimerMax 300 and a
         * start 125.9 s ago give elapsed 125, since integer division truncates, and 175, never
         * below 0. Without a start time, gameTimeRemaining is returned as is.
         */
        fun remainingSeconds(state: GameState): Int {
            return if (state.gameStartTime > 0) {
                val now = System.currentTimeMillis()
                val elapsed = ((now - state.gameStartTime) / 1000).toInt()
                max(0, state.gameTimerMax - elapsed)
            } else {
                state.gameTimeRemaining
            }
        }
    }
}
