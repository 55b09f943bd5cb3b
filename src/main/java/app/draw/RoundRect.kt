package app.draw

import com.badlogic.gdx.graphics.glutils.ShapeRenderer

/** A filled rounded rectangle ([x], [y] its lower left corner) in the shape pass under way. */
fun drawRoundRect(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float) {
    val r = radius.coerceIn(0f, minOf(width, height) / 2f)
    sr.rect(x + r, y, width - 2 * r, height)
    sr.rect(x, y + r, r, height - 2 * r)
    sr.rect(x + width - r, y + r, r, height - 2 * r)
    if (r > 0f) {
        sr.circle(x + r, y + r, r, 12)
        sr.circle(x + width - r, y + r, r, 12)
        sr.circle(x + r, y + height - r, r, 12)
        sr.circle(x + width - r, y + height - r, r, 12)
    }
}
