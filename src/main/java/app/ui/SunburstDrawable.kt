/*
 * Paints a vertical three-stop gradient, a radial glow and 16 light rays fanning from the centre
 * onto an Android Canvas. The shaders and the ray path are all rebuilt in onBoundsChange, so draw
 * only fills the bounds twice and the path once with the prepared paints. Bounds with zero width
 * or height keep whatever was prepared before.
 */
package app.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class SunburstDrawable : Drawable() {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val raysPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val raysPath = Path()

    private val centerXFraction = 0.5f
    private val centerYFraction = 0.5f
    private val rayCount = 16

    /**
     * Painted back to front: gradient, then glow, then rays on top.
     */
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Background
        canvas.drawRect(bounds, bgPaint)
        // Diffused glow
        canvas.drawRect(bounds, glowPaint)
        // Sunburst rays
        canvas.drawPath(raysPath, raysPaint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        val w = bounds.width().toFloat()
        val h = bounds.height().toFloat()
        if (w <= 0f || h <= 0f) return

        val cx = bounds.left + w * centerXFraction
        val cy = bounds.top + h * centerYFraction
        val centerColor = GameColors.sunburstCenter
        val glowColor = GameColors.glow

        // Background gradient: top → center → bottom
        bgPaint.shader = LinearGradient(
            0f, bounds.top.toFloat(), 0f, bounds.bottom.toFloat(),
            intArrayOf(GameColors.gradientTop, GameColors.gradientMid, GameColors.gradientBottom),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )

        // Diffused glow from center
        val glowRadius = minOf(w, h) * 0.8f
        // The glow fades from glowColor at the centre to transparent at 0.8 of the shorter side.
        glowPaint.shader = RadialGradient(
            cx, cy, glowRadius,
            glowColor, 0,
            Shader.TileMode.CLAMP
        )

        // Sunburst rays
        val maxRadius = max(w, h)
        // Ray colour runs from rayStart at the centre to rayEnd at half the longer side, then
        // fades to transparent at the full longer side; CLAMP keeps it transparent beyond that.
        raysPaint.shader = RadialGradient(
            cx, cy, maxRadius,
            intArrayOf(
                GameColors.rayStart,
                GameColors.rayEnd,
                0
            ),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP
        )

        // Build ray triangles
        raysPath.reset()
        // Half-width of each ray in radians is π/16/2.4 ≈ 0.082, about 4.7°, so each ray covers
        // about 9.4° of its 22.5° sector. A length of 1.5 × the longer side carries the tips past
        // every corner.
        val rayWidth = Math.PI / rayCount / 2.4f
        val rayLength = maxRadius * 1.5f

        for (i in 0 until rayCount) {
            val angle = i * 2.0 * Math.PI / rayCount
            val a1 = angle - rayWidth
            val a2 = angle + rayWidth
            raysPath.moveTo(cx, cy)
            raysPath.lineTo(
                cx + cos(a1).toFloat() * rayLength,
                cy + sin(a1).toFloat() * rayLength
            )
            raysPath.lineTo(
                cx + cos(a2).toFloat() * rayLength,
                cy + sin(a2).toFloat() * rayLength
            )
            raysPath.close()
        }
    }

    /**
     * Alpha and colour filter are applied to all three paints alike.
     */
    override fun setAlpha(alpha: Int) {
        bgPaint.alpha = alpha
        glowPaint.alpha = alpha
        raysPaint.alpha = alpha
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    @Suppress("DEPRECATION")
    override fun setColorFilter(colorFilter: ColorFilter?) {
        bgPaint.colorFilter = colorFilter
        glowPaint.colorFilter = colorFilter
        raysPaint.colorFilter = colorFilter
    }
}
