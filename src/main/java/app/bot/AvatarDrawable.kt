/*
 * Renders the bot mark as a drawable: a circle in the base colour darkened to 0.55 fills the
 * shorter side of the bounds, then each entry of AvatarPalette.PARTS is drawn in list order. Each
 * part is scaled from its 1x1 layout into a centred square box and painted in the colour
 * AvatarPalette.roleColor gives its role.
 */
package app.bot

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.min

/**
 * Draws the bot mark on a circular backing in a darkened base colour.
 */
internal class AvatarDrawable(
    private val color: Long
) : Drawable() {

    /**
     * A single Paint and RectF are reused for every shape instead of being allocated inside draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()

    override fun draw(canvas: Canvas) {
        val b = getBounds()
        val size = min(b.width(), b.height()).toFloat()
        // Empty or collapsed bounds draw nothing.
        if (size <= 0f) return
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()

        // Full circular backing.
        paint.color = AvatarPalette.darken(color, 0.55f).toInt()
        canvas.drawCircle(cx, cy, size / 2f, paint)

        // The mark is drawn into a centred square box at 80% of the size.
        val face = size * 0.80f
        // For example, 100x100 bounds give a face of 80 and left/top of 10, so the head rim
        // (0.15..0.85) spans x 22..78 with a corner radius of 15.2.
        val left = cx - face / 2f
        val top = cy - face / 2f
        // Later parts paint over earlier ones, so the head covers the inside of its rim and the
        // eyes sit on top of the visor.
        for (part in AvatarPalette.PARTS) {
            paint.color = AvatarPalette.roleColor(part.role, color).toInt()
            when (part) {
                is RectItem -> {
                    bounds.set(
                        left + face * part.left, top + face * part.top,
                        left + face * part.right, top + face * part.bottom
                    )
                    val r = face * part.radius
                    canvas.drawRoundRect(bounds, r, r, paint)
                }
                is CircleItem -> {
                    canvas.drawCircle(
                        left + face * part.cx, top + face * part.cy,
                        face * part.radius, paint
                    )
                }
            }
        }
    }

    override fun setAlpha(alpha: Int) { paint.alpha = alpha }
    override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
