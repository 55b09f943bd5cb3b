/*
 * Renders a sunburst backdrop on the CPU into a libGDX texture at one third of screen resolution.
 * The image combines a vertical colour blend, a darker region around a given centre point and 16
 * soft light rays, and linear filtering smooths the upscale when it is drawn. rebuild is cached on
 * size and centre and disposes the old texture only when it regenerates; drawBackground stretches
 * the current texture over the given area.
 */
package app.ui

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import java.nio.Buffer
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import logging.Logger

class ThemeBackground {
    var texture: Texture? = null
    var cachedWidth = 0
    var cachedHeight = 0
    private var cachedOffsetX = 0f
    private var cachedOffsetY = 0f

    /**
     * Returns at once for empty sizes, or when a texture exists for the same size with centre and
     * inset each within 1 pixel of the cached ones; the cache fields are updated only after a
     * texture is built.
     */
    fun rebuild(w: Int, h: Int, centerX: Float, safeTop: Float) {
        if (w <= 0 || h <= 0) return
        val centerY = h.toFloat() - safeTop
        if (texture != null &&
            w == cachedWidth && h == cachedHeight &&
            Math.abs(centerX - cachedOffsetX) < 1f &&
            Math.abs(safeTop - cachedOffsetY) < 1f) return
        texture?.dispose()
        val startTime = System.nanoTime()

        val maxR = max(w, h).toFloat()
        val d = min(w, h) * 0.8f
        val rayCount = 16
        val angleStep = (2.0 * Math.PI / rayCount).toFloat()
        val rayHalf = (Math.PI / rayCount / 2.4f).toFloat()

        val accent = ButtonColors.accent
        val accentLight = ButtonColors.highlight
        val accentDark = ButtonColors.shadow
        val panelBorder = ButtonColors.border

        // Example: 1080×1920 gives a 360×640 grid of 3-byte RGB cells (691,200 bytes), cellWidth 3
        // and a darkening radius d of 864.
        val pw = max(2, w / 3)
        val ph = max(2, h / 3)
        // Width of one texture cell in screen pixels, used to soften ray edges
        val cellWidth = w.toFloat() / pw.toFloat()
        val buf = ByteArray(pw * ph * 3)
        var idx = 0
        for (py in 0 until ph) {
            // Each cell samples at its own centre in screen units; the row's base colour comes
            // from ButtonColors.highlight, accent and shadow, with t running 0→1 across each half
            // of the height.
            val wy = (py + 0.5f) * h.toFloat() / ph.toFloat()
            val gt = wy / h.toFloat()
            var r: Float
            var g: Float
            var b: Float
            if (gt < 0.5f) {
                val t = gt * 2f
                r = ComposerHelpers.mix(accentLight.r, accent.r, t, accent.r)
                g = ComposerHelpers.mix(accentLight.g, accent.g, t, accent.g)
                b = ComposerHelpers.mix(accentLight.b, accent.b, t, accent.b)
            } else {
                val t = (gt - 0.5f) * 2f
                r = ComposerHelpers.mix(accentDark.r, accentLight.r, t, accentLight.r)
                g = ComposerHelpers.mix(accentDark.g, accentLight.g, t, accentLight.g)
                b = ComposerHelpers.mix(accentDark.b, accentLight.b, t, accentLight.b)
            }
            val centerShadow = 0.55f
            for (px in 0 until pw) {
                val wx = (px + 0.5f) * w.toFloat() / pw.toFloat()
                val dx = wx - centerX
                val dy = wy - centerY
                val dist = sqrt(dx * dx + dy * dy)
                // The darkening weight falls linearly from 0.55 at the centre to 0 at distance d;
                // beyond d the base colour is untouched.
                val ds = (1f - dist / d).coerceIn(0f, 1f)
                val mix = centerShadow * ds
                var cr = r
                var cg = g
                var cb = b
                if (mix > 0f) {
                    cr = ComposerHelpers.mix(panelBorder.r, cr, mix, cr)
                    cg = ComposerHelpers.mix(panelBorder.g, cg, mix, cg)
                    cb = ComposerHelpers.mix(panelBorder.b, cb, mix, cb)
                }
                val ang = atan2(dy, dx)
                val nearestRay = FloatMath.roundToNearest(ang / angleStep) * angleStep
                val angleDiff = abs(ang - nearestRay)
                // (rayHalf − angleDiff) × dist is the distance in pixels inside the ray's edge,
                // and dividing by cellWidth and adding 0.5 gives a ramp about one cell wide. At
                // dist 300 and cellWidth 3, a point on the edge gets 0.5, and one 0.01 rad inside
                // gets 1.5, clamped to 1.
                val raySoft = ((rayHalf - angleDiff) * dist / cellWidth + 0.5f).coerceIn(0f, 1f)
                if (raySoft > 0f) {
                    val rn = dist / maxR
                    val rf: Float
                    if (rn < 0.5f) {
                        rf = ComposerHelpers.smoothBump(rn, 2f, -0.080000006f, 0.18f)
                    } else {
                        // Beyond half of maxR, ray strength falls linearly from 0.10 to 0 at dist
                        // = maxR; rn 0.75 gives 0.05. The result blends the colour toward white.
                        val fall = rn - 0.5f
                        val linear = (1f - fall * 2f).coerceAtLeast(0f)
                        rf = linear * 0.10f
                    }
                    val br = raySoft * rf
                    cr = ComposerHelpers.mix(1f, cr, br, cr)
                    cg = ComposerHelpers.mix(1f, cg, br, cg)
                    cb = ComposerHelpers.mix(1f, cb, br, cb)
                }
                // Channels are clamped to 0..1 and rounded to 0..255; toByte keeps the low 8 bits,
                // so 200 is stored as −56 and read back as 200 by RGB888.
                buf[idx++] = (cr.coerceIn(0f, 1f) * 255f + 0.5f).toInt().toByte()
                buf[idx++] = (cg.coerceIn(0f, 1f) * 255f + 0.5f).toInt().toByte()
                buf[idx++] = (cb.coerceIn(0f, 1f) * 255f + 0.5f).toInt().toByte()
            }
        }
        val pm = Pixmap(pw, ph, Pixmap.Format.RGB888)
        try {
            val pixels = pm.pixels
            (pixels as Buffer).clear()
            pixels.put(buf)
            (pixels as Buffer).position(0)
            texture = Texture(pm).also {
                it.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear)
                it.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge)
            }
        } finally {
            // The Pixmap's memory is released once the texture exists, and also when texture
            // creation throws.
            pm.dispose()
        }
        val elapsedMs = (System.nanoTime() - startTime) / 1_000_000
        Logger.debug("Theme background built ${w}x${h} in ${elapsedMs} ms")
        cachedWidth = w
        cachedHeight = h
        cachedOffsetX = centerX
        cachedOffsetY = safeTop
    }

    companion object {
        /**
         * Resets the batch colour to opaque white before and after, so no tint reaches the texture
         * or carries into later draws.
         */
        fun drawBackground(background: ThemeBackground, batch: SpriteBatch, w: Float, h: Float) {
            val tex = background.texture ?: return
            batch.setColor(1f, 1f, 1f, 1f)
            batch.draw(tex, 0f, 0f, w, h)
            batch.setColor(1f, 1f, 1f, 1f)
        }
    }
}
