/*
 * Shows a modal connection-error panel that fades in over a dimmed backdrop, with a warning icon,
 * a title, a wrapped message and two buttons. The screen calls layout with its size to fill the
 * geometry fields, then setMessage to store the text and make the dialog visible. Each frame, draw
 * adds the frame delta to elapsed, which drives a 0.25-second fade, and draws shapes first and
 * text second. buttonAt tests touches against the same button rectangles that draw fills, so both
 * depend on layout having run.
 */
package app.ui

import app.dispatch.fontFor
import app.dispatch.savedColor
import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.helpers.ComposerHelpers
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.badlogic.gdx.utils.Align

/**
 * Modal dialog for connection errors.
 *
 * Shows an error message with "Try Again" and "Go Home" buttons.
 */
class ErrorDialog(private val assets: Assets, private val textRenderer: TextRenderer) {

    /**
     * draw and buttonAt do nothing while this is false. Within this class only setMessage sets it,
     * to true; it is public so it can be cleared from outside.
     */
    var visible = false
    private var message = ""
    /**
     * Seconds since the last setMessage. It is reset there, so showing a new message restarts the
     * fade.
     */
    private var elapsed = 0f

    // Layout -- set by screen via layout()
    private var scale = 1f
    /**
     * These fields are in screen units with y growing upward, and all stay zero until layout is
     * called.
     */
    private var screenW = 0f
    private var screenH = 0f
    private var panelW = 0f
    private var panelH = 0f
    private var panelX = 0f
    private var panelY = 0f
    private var btnTryAgainX = 0f
    private var btnTryAgainY = 0f
    private var btnTryAgainW = 0f
    private var btnTryAgainH = 0f
    private var btnGoHomeX = 0f
    private var btnGoHomeY = 0f
    private var btnGoHomeW = 0f
    private var btnGoHomeH = 0f

    fun setMessage(text: String) {
        // The body font may lack glyphs for some characters; if any non-whitespace
        // character can't be rendered, show a generic message instead.
        message = try {
            // The font lookup sits inside the try, so any exception here falls back to showing the
            // raw text.
            val font = assets.fontBody
            val data = font.data
            val hasUnrenderable = text.any { ch ->
                !ch.isWhitespace() && !data.hasGlyph(ch)
            }
            // Whitespace is exempt from the glyph check, so a message made only of spaces and
            // newlines is kept as given.
            if (hasUnrenderable) "No internet connection. Please check your network and try again." else text
        } catch (e: Exception) {
            text
        }
        visible = true
        elapsed = 0f
    }

    /**
     * Compute panel geometry from screen dimensions.
     */
    fun layout(w: Float, h: Float) {
        screenW = w
        screenH = h
        // Sizes are relative to a 390-unit-wide reference. For example, w = 780 gives scale 2, a
        // 640 × 500 panel and a 40-unit inner padding.
        scale = w / 390f

        panelW = 320f * scale
        panelH = 250f * scale
        panelX = (w - panelW) / 2f
        panelY = (h - panelH) / 2f

        val pad = 20f * scale
        val gap = 12f * scale
        // Two equal buttons share the padded width minus one gap. At scale 1: (320 − 40 − 12) / 2
        // = 134, so Try Again starts at panelX + 20 and Go Home at panelX + 166.
        val btnW = (panelW - pad * 2 - gap) / 2f
        val btnH = Palette.defaultValue2 * scale
        // Buttons sit near the panel's bottom edge because y grows upward; the title and icon are
        // measured down from the panel top.
        val btnY = panelY + 22f * scale

        btnTryAgainW = btnW; btnTryAgainH = btnH
        btnTryAgainX = panelX + pad
        btnTryAgainY = btnY

        btnGoHomeW = btnW; btnGoHomeH = btnH
        btnGoHomeX = panelX + pad + btnW + gap
        btnGoHomeY = btnY
    }

    fun buttonAt(tx: Float, ty: Float): DialogAction {
        // A hidden dialog never claims touches, even though its rectangles are still set.
        if (!visible) return DialogAction.NONE
        // Both ranges include their edges. Touch coordinates must already be in the same y-up
        // space that layout used.
        if (tx in btnTryAgainX..(btnTryAgainX + btnTryAgainW) && ty in btnTryAgainY..(btnTryAgainY + btnTryAgainH))
            return DialogAction.TRY_AGAIN
        if (tx in btnGoHomeX..(btnGoHomeX + btnGoHomeW) && ty in btnGoHomeY..(btnGoHomeY + btnGoHomeH))
            return DialogAction.GO_HOME
        return DialogAction.NONE
    }

    fun draw(shapeRenderer: ShapeRenderer, batch: SpriteBatch, delta: Float) {
        if (!visible) return
        elapsed += delta
        // Linear fade-in that is clamped at full. For example, elapsed 0.1 s gives progress 0.4,
        // and every alpha below is scaled by it.
        val progress = minOf(1f, elapsed / 0.25f)

        val cx = screenW / 2f
        val s = scale
        val panelTop = panelY + panelH

        // All filled shapes are drawn in one ShapeRenderer pass, which is ended before batch.begin
        // so the two renderers are never active at the same time.
        run {
            PopupShapes.beginFilled(shapeRenderer)

            // 1. Dimmed backdrop
            shapeRenderer.color = PopupShapes.withAlpha(Palette.playerDiceTempColor, 0.85f * progress)
            // The backdrop covers the whole screen and ramps up to 0.85 alpha, not fully opaque.
            shapeRenderer.rect(0f, 0f, screenW, screenH)

            // 2. Main panel with drop shadow
            PopupShapes.drawLayeredRoundRect(
                shapeRenderer, panelX, panelY, panelW, panelH, 24f * s,
                primaryColor = TextColors.textPrimary,
                secondaryColor = TextColors.textSecondary,
                shadowOffset = Palette.cornerRadius * s, alpha = progress
            )

            // 3. Warning icon
            val iconY = panelTop - 42f * s
            
            // Glow disc
            PopupShapes.drawLipCircle(
                shapeRenderer, cx, iconY, 22f * s,
                fillColor = Palette.glowColor,
                lipColor = Palette.highlightColor,
                lipDelta = Palette.paddingSmall * s, alpha = progress
            )
            // Signal arcs, outermost first
            for (i in 2 downTo 1) {
                // i runs 2 then 1, so the larger arc is drawn before the smaller one and the
                // smaller one stays on top.
                val rArc = ComposerHelpers.ringRadius(i, 5f, 6f, s)
                shapeRenderer.color = PopupShapes.withAlpha(Palette.warningColor, progress)
                // Each arc spans 50°–130°, opening upward around the icon's lower centre point.
                shapeRenderer.arc(cx, iconY - 8f * s, rArc, 50f, 80f, 12)
                shapeRenderer.color = PopupShapes.withAlpha(Palette.glowColor, progress)
                // A glow-coloured arc 2.5 scaled units smaller, with a slightly wider sweep, is
                // painted over the warning arc. This leaves only a thin coloured band, so the arcs
                // look like strokes.
                shapeRenderer.arc(cx, iconY - 8f * s, rArc - 2.5f * s, 45f, 90f, 12)
            }
            shapeRenderer.color = PopupShapes.withAlpha(Palette.warningColor, progress)
            // A dot at the arcs' shared centre completes the signal symbol.
            shapeRenderer.circle(cx, iconY - 8f * s, 3f * s, 12)

            // 4. Buttons
            val btnRadius = Palette.fontSizeSmall * s
            val btnBorder = Palette.strokeWidth * s
            
            PopupShapes.drawStyledButton(
                shapeRenderer, btnTryAgainX, btnTryAgainY, btnTryAgainW, btnTryAgainH,
                btnRadius, ButtonStyle.PURPLE, btnBorder, alpha = progress
            )
            PopupShapes.drawStyledButton(
                shapeRenderer, btnGoHomeX, btnGoHomeY, btnGoHomeW, btnGoHomeH,
                btnRadius, ButtonStyle.PRIMARY, btnBorder, alpha = progress
            )

            shapeRenderer.end()
        }

        // Text
        batch.begin()

        // Text rows are offset down from panelTop, so they follow the panel wherever layout
        // centres it.
        val titleY = panelTop - 92f * s
        textRenderer.drawCentered(
            batch, "Connection Lost", cx, titleY,
            FontSize.LARGE, PopupShapes.withAlphaAlt(Palette.pieceGreenColor, progress)
        )

        // Message, wrapped to the panel width and centred on its anchor
        val msgY = panelTop - 134f * s
        val msgColor = PopupShapes.withAlphaAlt(Palette.pieceYellowColor, progress)
        val bodyFont = textRenderer.fontFor(FontSize.BODY)
        // The body font is shared, so its colour is saved before the message tint is applied and
        // restored after drawing.
        textRenderer.savedColor.set(bodyFont.color)
        bodyFont.color = msgColor
        // The wrap width is the panel width minus 20 scaled units on each side. The text is
        // centred within that width, and the final true turns on wrapping.
        textRenderer.layout.setText(bodyFont, message, msgColor, panelW - 40f * s, Align.center, true)
        val msgLayout = textRenderer.layout
        // x is the left edge of the wrap box (panelX + 20·s). The y value is the top of the text
        // block, so adding half the layout height centres the wrapped lines vertically on msgY.
        bodyFont.draw(batch, msgLayout, cx - (panelW - 40f * s) / 2f, msgLayout.height / 2f + msgY)
        bodyFont.color = textRenderer.savedColor

        // Labels are centred on the same rectangles that buttonAt tests, so the text and the hit
        // areas stay aligned.
        textRenderer.drawCentered(
            batch, "Try Again", btnTryAgainX + btnTryAgainW / 2f,
            btnTryAgainY + btnTryAgainH / 2f, FontSize.MEDIUM,
            PopupShapes.withAlphaAlt(ButtonStyle.PURPLE.textColor, progress)
        )
        textRenderer.drawCentered(
            batch, "Go Home", btnGoHomeX + btnGoHomeW / 2f,
            btnGoHomeY + btnGoHomeH / 2f, FontSize.MEDIUM,
            PopupShapes.withAlphaAlt(ButtonStyle.PRIMARY.textColor, progress)
        )
        batch.end()
    }
}
