/*
 * Shared helpers for the popups draw rounded panels, pill and pressable buttons, rings, circles
 * and two small icons from filled ShapeRenderer primitives. Callers open a filled pass with
 * beginFilled, call the draw helpers, and then end the renderer themselves. Layered shapes are
 * painted back to front: an optional lip shifted down, then an optional ring grown outward, then
 * the face. Colours pass through one of two shared scratch Colors whose alpha is multiplied by a
 * fade factor, so a returned colour is only valid until the next call to the same helper.
 */
package app.ui

import app.draw.drawRoundRect
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object PopupShapes {
    /**
     * Scratch colour reused by withAlpha. It is public, and anyone holding it sees it overwritten
     * by the next withAlpha call.
     */
    val tempColor = Color()
    /**
     * Second scratch colour, so a faded colour from withAlphaAlt can be held while withAlpha is
     * used for the shape pass.
     */
    private val tempColorAlt = Color()

    /**
     * Copies color into tempColor and scales only its alpha, so the source is untouched; for
     * example, alpha 0.5 on a colour with a=0.8 gives a=0.4. Assigning the result to sr.color is
     * enough, because ShapeRenderer.setColor copies it into the renderer's own colour.
     */
    fun withAlpha(color: Color, alpha: Float): Color =
        tempColor.set(color).apply { a *= alpha }

    fun withAlphaAlt(color: Color, alpha: Float): Color =
        tempColorAlt.set(color).apply { a *= alpha }

    /**
     * Standard src-alpha blending must be on before the pass begins, or the faded alphas from
     * withAlpha would draw opaque. The caller is responsible for sr.end().
     */
    fun beginFilled(sr: ShapeRenderer) {
        Gdx.gl.glEnable(GL20.GL_BLEND)
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        sr.begin(ShapeRenderer.ShapeType.Filled)
    }

    /**
     * Draws up to three round rects in the order lip, ring, face, so each later layer covers the
     * earlier one. The lip is the ring-sized rect moved down by lipH and shows as a band under it;
     * for example, ringWidth 2 and lipH 4 on a 100x40 rect at (0,0) give a 104x44 lip at (-2,-6).
     * alpha scales every layer.
     */
    fun drawLayeredRoundRect(
        sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color, lipH: Float, ringColor: Color? = null, ringWidth: Float = 0f, alpha: Float = 1f
    ) {
        if (lipH > 0f) {
            sr.color = withAlpha(lipColor, alpha)
            drawRoundRect(sr, x - ringWidth, y - ringWidth - lipH, width + ringWidth * 2f, height + ringWidth * 2f, radius + ringWidth)
        }
        if (ringColor != null && ringWidth > 0f) {
            sr.color = withAlpha(ringColor, alpha)
            drawRoundRect(sr, x - ringWidth, y - ringWidth, width + ringWidth * 2f, height + ringWidth * 2f, radius + ringWidth)
        }
        sr.color = withAlpha(face, alpha)
        drawRoundRect(sr, x, y, width, height, radius)
    }

    /**
     * A corner radius of height/2 turns both ends into full semicircles; no ring is drawn.
     */
    fun drawPillButton(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, face: Color, lipColor: Color, lipH: Float) {
        drawLayeredRoundRect(sr, x, y, width, height, height / 2f, face, lipColor, lipH)
    }

    /**
     * When pressed, the face is drawn depth lower with no lip, covering where the lip was;
     * otherwise it sits on a depth-high lip. cornerRadius is passed on as the ring width, so the
     * default 0 draws no ring, and eased becomes the alpha.
     */
    fun drawStyledButton(
        sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, style: ButtonStyle, depth: Float, pressed: Boolean = false, eased: Float = 1f, cornerRadius: Float = 0f
    ) {
        if (pressed) {
            drawLayeredRoundRect(sr, x, y - depth, width, height, radius, style.faceColor, style.lipColor, 0f, style.ringColor, cornerRadius, eased)
        } else {
            drawLayeredRoundRect(sr, x, y, width, height, radius, style.faceColor, style.lipColor, depth, style.ringColor, cornerRadius, eased)
        }
    }

    /** Ring of the given stroke width built from two triangles per segment. */
    fun drawRing(sr: ShapeRenderer, cx: Float, cy: Float, radius: Float, width: Float, color: Color, eased: Float, segments: Int) {
        sr.color = withAlpha(color, eased)
        // The stroke is centred on radius: radius 20 with width 4 spans 18 to 22.
        val innerRadius = radius - width / 2f
        val outerRadius = radius + width / 2f
        // Each segment is a quad from the previous angle to the current one, spanning the inner to
        // the outer radius, split into two triangles. The walk starts at angle 0 (cos 1, sin 0)
        // and ends at i == segments, which is 2π, so the ring closes. With 4 segments the quads
        // cover 0–90°, 90–180°, 180–270° and 270–360°. A segments value of 0 or less draws
        // nothing.
        val step = (2.0 * PI / segments).toFloat()
        var i = 1
        var prevC = 1f
        var prevS = 0f
        while (i <= segments) {
            val angle = (step * i).toDouble()
            val c = cos(angle).toFloat()
            val s = sin(angle).toFloat()
            sr.triangle(
                cx + prevC * innerRadius, cy + prevS * innerRadius, cx + prevC * outerRadius, cy + prevS * outerRadius, cx + c * outerRadius, cy + s * outerRadius
            )
            sr.triangle(
                cx + prevC * innerRadius, cy + prevS * innerRadius, cx + c * outerRadius, cy + s * outerRadius, cx + c * innerRadius, cy + s * innerRadius
            )
            // The current point becomes the next segment's start, so neighbouring quads share
            // exact edges.
            prevC = c
            prevS = s
            i++
        }
    }

    fun drawLipCircle(
        sr: ShapeRenderer, cx: Float, cy: Float, radius: Float, face: Color, lipColor: Color, lipH: Float, ringColor: Color? = null, ringWidth: Float = 0f, eased: Float = 1f, segments: Int = 40
    ) {
        // Uses the same lip, ring, face order as drawLayeredRoundRect; the lip circle takes the
        // ring's radius and is moved down by lipH.
        if (lipH > 0f) {
            sr.color = withAlpha(lipColor, eased)
            sr.circle(cx, cy - lipH, radius + ringWidth, segments)
        }
        if (ringColor != null && ringWidth > 0f) {
            sr.color = withAlpha(ringColor, eased)
            sr.circle(cx, cy, radius + ringWidth, segments)
        }
        sr.color = withAlpha(face, eased)
        sr.circle(cx, cy, radius, segments)
    }

    /**
     * A head circle, a trapezoid of two triangles and a rounded bar beneath it. The trapezoid
     * widens from 0.32·size at cy+0.12·size to 0.68·size at cy−0.32·size. Every measure is a
     * fraction of size, so the figure scales uniformly.
     */
    fun drawPersonIcon(sr: ShapeRenderer, cx: Float, cy: Float, size: Float, color: Color, eased: Float) {
        sr.color = withAlpha(color, eased)
        sr.circle(cx, cy + size * 0.28f, size * 0.2f, 24)
        sr.triangle(cx - size * 0.16f, cy + size * 0.12f, cx + size * 0.16f, cy + size * 0.12f, cx + size * 0.34f, cy - size * 0.32f)
        sr.triangle(cx - size * 0.16f, cy + size * 0.12f, cx + size * 0.34f, cy - size * 0.32f, cx - size * 0.34f, cy - size * 0.32f)
        drawRoundRect(sr, cx - size * 0.42f, cy - size * 0.46f, size * 0.84f, size * 0.16f, size * 0.08f)
    }

    fun drawHomeIcon(sr: ShapeRenderer, cx: Float, cy: Float, size: Float, color: Color, eased: Float) {
        sr.color = withAlpha(color, eased)
        // The base band spans cy−0.32·size to bodyTop (cy−0.10·size). Three triangular peaks stand
        // on it, each tipped by a small circle, and the middle one is tallest; for size 52 the
        // outer tips are at cy+19.76 and the middle tip at cy+23.92.
        val bodyTop = cy - size * 0.32f + size * 0.22f
        sr.rect(cx - size / 2f, cy - size * 0.32f, size, size * 0.22f)
        sr.triangle(cx - size / 2f, bodyTop, cx - size / 2f, cy + size * 0.38f, cx - size / 6f, bodyTop)
        sr.triangle(cx - size / 4f, bodyTop, cx, cy + size * 0.46f, cx + size / 4f, bodyTop)
        sr.triangle(cx + size / 6f, bodyTop, cx + size / 2f, cy + size * 0.38f, cx + size / 2f, bodyTop)
        sr.circle(cx - size / 2f, cy + size * 0.38f, size * 0.07f, 12)
        sr.circle(cx, cy + size * 0.46f, size * 0.07f, 12)
        sr.circle(cx + size / 2f, cy + size * 0.38f, size * 0.07f, 12)
    }
}
