/*
 * Draws one timed popup banner in the middle of the screen. The popup's type and its data map pick
 * a fixed style and the text lines to show. The popup's progress value drives a size factor, and
 * that factor multiplies every dimension and text offset. The caller sets popup, screen size and
 * scale before each draw call. Each draw runs a filled shape pass for the box and then a
 * sprite-batch pass for the text.
 */
package app.effects2

import app.ui.drawLayeredRoundRectWithDefaults
import app.ui.PlayerTokenColorSet
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.ui.PlayerTokenColors
import app.ui.PopupShapes
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.PopupType
import j3.PopupBounds

/**
 * Centered popup banner drawn over the board. Each popup type has its own
 * size and colours; the banner grows in, holds, then shrinks out.
 */
class PopupOverlay {

    /**
     * When this is null, draw returns at once and nothing is drawn; the popup's type, progress and
     * data are read on every frame.
     */
    var popup: ActivePopup? = null
    val bounds = PopupBounds()
    /**
     * Screen size is used only to centre the banner; with the default of 0 the box centres on the
     * origin.
     */
    var screenWidth = 0f
    var screenHeight = 0f
    /**
     * Multiplies every width, height, corner, stroke, glow and text offset, so one value resizes
     * the whole banner uniformly.
     */
    var scale = 1f

    private val colors = PlayerTokenColorSet

    private val extraStyle = AvatarStyle(120f, 76f, 14f, 3f,
        PlayerTokenColors.RING, PlayerTokenColors.INNER, PlayerTokenColors.MUTED)
    private val tripleStyle = AvatarStyle(150f, 96f, 16f, 3f,
        PlayerTokenColors.GOLD, PlayerTokenColors.RED_GLOW, PlayerTokenColors.MUTED)
    private val homeStyle = AvatarStyle(120f, 76f, 14f, 3f,
        PlayerTokenColors.SHADE, PlayerTokenColors.WHITE, PlayerTokenColors.MUTED)
    private val noMovesStyle = AvatarStyle(140f, 76f, 14f, 3f,
        PlayerTokenColors.YELLOW_GLOW, PlayerTokenColors.DARK_GLOW, PlayerTokenColors.MUTED)
    private val livesStyle = AvatarStyle(168f, 108f, 16f, 3f,
        PlayerTokenColors.LIGHT, PlayerTokenColors.ACCENT, PlayerTokenColors.HIGHLIGHT)
    /**
     * Built from the same arguments as tripleStyle, so a last-life skip looks like the triple-six
     * banner.
     */
    private val lastLifeStyle = AvatarStyle(168f, 108f, 16f, 3f,
        PlayerTokenColors.GOLD, PlayerTokenColors.RED_GLOW, PlayerTokenColors.MUTED)
    /**
     * outStyle and eliminatedStyle are built from identical arguments, so a skip that ends a
     * player's lives matches the elimination banner.
     */
    private val outStyle = AvatarStyle(168f, 108f, 16f, 3f,
        PlayerTokenColors.GREEN_GLOW, PlayerTokenColors.BLUE_GLOW, PlayerTokenColors.MUTED)
    private val eliminatedStyle = AvatarStyle(168f, 108f, 16f, 3f,
        PlayerTokenColors.GREEN_GLOW, PlayerTokenColors.BLUE_GLOW, PlayerTokenColors.MUTED)
    /**
     * countdownStyle and goStyle share the largest box and differ only in colours, so the box does
     * not change size when the count reaches zero.
     */
    private val countdownStyle = AvatarStyle(220f, 180f, 24f, 4f,
        PlayerTokenColors.RING, PlayerTokenColors.INNER, PlayerTokenColors.MUTED)
    private val goStyle = AvatarStyle(220f, 180f, 24f, 4f,
        PlayerTokenColors.SHADE, PlayerTokenColors.WHITE, PlayerTokenColors.MUTED)
    private val cancelledStyle = AvatarStyle(200f, 120f, 18f, 3f,
        colors.GREEN_GLOW, colors.BLUE_GLOW, colors.MUTED)
    private val tiedStyle = AvatarStyle(200f, 120f, 18f, 3f,
        colors.LIGHT, colors.ACCENT, colors.HIGHLIGHT)

    fun draw(shapeRenderer: ShapeRenderer, batch: SpriteBatch, textRenderer: TextRenderer) {
        val p = popup ?: return

        // The when is used as a value with no else branch, so every PopupType must map to a style
        // here and any new type needs a branch.
        val style = when (p.type) {
            PopupType.EXTRA_MOVE -> extraStyle
            PopupType.TRIPLE_SIX -> tripleStyle
            PopupType.HOME_CELEBRATION -> homeStyle
            PopupType.NO_VALID_MOVES -> noMovesStyle
            PopupType.TURN_SKIPPED -> {
                // A missing key or a non-Int value falls back to 2, which selects livesStyle; 1
                // selects lastLifeStyle, and 0 or any negative value selects outStyle.
                val lives = p.data["livesRemaining"] as? Int ?: 2
                when {
                    lives <= 0 -> outStyle
                    lives == 1 -> lastLifeStyle
                    else -> livesStyle
                }
            }
            PopupType.PLAYER_ELIMINATED -> eliminatedStyle
            PopupType.COUNTDOWN -> {
                // Defaults to 3, which selects countdownStyle; only 0 or below switches to
                // goStyle.
                val countdown = p.data["countdown"] as? Int ?: 3
                if (countdown <= 0) goStyle else countdownStyle
            }
            PopupType.GAME_CANCELLED -> cancelledStyle
            PopupType.GAME_TIE -> tiedStyle
        }

        // Grow in over the first 40%, hold, then shrink out over the last 20%.
        val alpha = when {
            // Worked example: progress 0.2 gives 0.5, progress 0.6 gives 1, and progress 0.9 gives
            // 1 - 0.1/0.2 = 0.5.
            p.progress < 0.4f -> p.progress / 0.4f
            p.progress < 0.8f -> 1f
            else -> 1f - ((p.progress - 0.8f) / 0.2f)
        }

        // Skips near-invisible frames: progress 0 gives alpha 0, and progress past 1 gives a
        // negative alpha, so neither is drawn.
        if (alpha <= 0.01f) return

        // Example: extraStyle's 120x76 box at scale 1.5 and alpha 0.5 becomes 90x57.
        val finalWidth = style.width * scale * alpha
        val finalHeight = style.height * scale * alpha
        val finalCorner = style.cornerRadius * scale * alpha
        val finalStroke = style.strokeWidth * scale * alpha

        // Subtracting half the scaled size from the screen centre keeps the box centred at every
        // stage of its growth.
        val x = (screenWidth - finalWidth) / 2f
        val y = screenHeight / 2f - finalHeight / 2f

        val tempColor1 = PopupShapes.tempColor

        // The shape pass is closed before the batch begins, so the two renderers are never active
        // at the same time.
        PopupShapes.beginFilled(shapeRenderer)
        PopupShapes.drawLayeredRoundRectWithDefaults(
            shapeRenderer,
            x, y, finalWidth, finalHeight, finalCorner,
            style.faceColor, style.lipColor,
            glowSize = 5f * scale * alpha,
            dropShadowColor = PlayerTokenColors.SHADOW,
            edgeWidth = finalStroke
        )
        shapeRenderer.end()

        batch.begin()
        // The text anchors on the box centre, which stays at the screen centre as the box grows or
        // shrinks.
        val centerX = finalWidth / 2f + x
        val centerY = finalHeight / 2f + y
        val labelColor = style.labelColor

        when (p.type) {
            PopupType.EXTRA_MOVE -> {
                // Offsets are scaled by scale and alpha, so the text lines spread apart and close
                // up together with the box; at alpha 0.5 these two lines sit 4 units above and
                // below centre.
                textRenderer.drawCentered(batch, "EXTRA", centerX, centerY + 8f * scale * alpha, FontSize.MEDIUM, labelColor)
                textRenderer.drawCentered(batch, "MOVE", centerX, centerY - 8f * scale * alpha, FontSize.MEDIUM, labelColor)
            }
            PopupType.TRIPLE_SIX -> {
                textRenderer.drawCentered(batch, "TRIPLE 6!", centerX, centerY + 25f * scale * alpha, FontSize.LARGE, labelColor)
                textRenderer.drawCentered(batch, "[6][6][6]", centerX, centerY + 5f * scale * alpha, FontSize.MEDIUM, labelColor)
                textRenderer.drawCentered(batch, "TURN SKIPPED", centerX, centerY - 18f * scale * alpha, FontSize.SMALL, labelColor)
            }
            PopupType.HOME_CELEBRATION -> {
                // A missing or non-Int value shows "+56".
                val points = p.data["points"] as? Int ?: 56
                textRenderer.drawCentered(batch, "HOME!", centerX, centerY + 12f * scale * alpha, FontSize.LARGE, labelColor)
                textRenderer.drawCentered(batch, "+$points", centerX, centerY - 10f * scale * alpha, FontSize.LARGE, labelColor)
            }
            PopupType.NO_VALID_MOVES -> {
                textRenderer.drawCentered(batch, "NO VALID", centerX, centerY + 8f * scale * alpha, FontSize.MEDIUM, labelColor)
                textRenderer.drawCentered(batch, "MOVES", centerX, centerY - 8f * scale * alpha, FontSize.MEDIUM, labelColor)
            }
            PopupType.TURN_SKIPPED -> {
                // Reads the same key with the same default as the style choice, so the text always
                // agrees with the chosen colours.
                val livesRemaining = p.data["livesRemaining"] as? Int ?: 2
                val isOut = livesRemaining <= 0
                val isLastLife = livesRemaining == 1
                textRenderer.drawCentered(batch, "TURN", centerX, centerY + 30f * scale * alpha, FontSize.MEDIUM, labelColor)
                textRenderer.drawCentered(batch, "SKIPPED", centerX, centerY + 15f * scale * alpha, FontSize.MEDIUM, labelColor)
                // "[X]" appears only when no lives remain; every other count shows "[!]".
                val livesMarker = if (isOut) "[X]" else "[!]"
                textRenderer.drawCentered(batch, livesMarker, centerX, centerY - 5f * scale * alpha, FontSize.LARGE, labelColor)
                // Example: 3 gives "3 LIVES LEFT", 1 gives "LAST LIFE!" and 0 or below gives
                // "ELIMINATED!".
                val livesText = when {
                    isOut -> "ELIMINATED!"
                    isLastLife -> "LAST LIFE!"
                    else -> "$livesRemaining LIVES LEFT"
                }
                textRenderer.drawCentered(batch, livesText, centerX, centerY - 28f * scale * alpha, FontSize.SMALL, labelColor)
                // The extra warning line appears only when exactly one life remains; it sits 40
                // units below centre, the lowest text in this banner.
                if (isLastLife && !isOut) {
                    textRenderer.drawCentered(batch, "(Next skip = OUT)", centerX, centerY - 40f * scale * alpha, FontSize.SMALL, labelColor)
                }
            }
            PopupType.PLAYER_ELIMINATED -> {
                textRenderer.drawCentered(batch, "[X]", centerX, centerY + 15f * scale * alpha, FontSize.LARGE, labelColor)
                textRenderer.drawCentered(batch, "ELIMINATED!", centerX, centerY - 10f * scale * alpha, FontSize.LARGE, labelColor)
            }
            PopupType.COUNTDOWN -> {
                val countdown = p.data["countdown"] as? Int ?: 3
                // With the defaults, the footer reads "MULTIPLAYER - 2P"; the count line shows "3"
                // with "GET READY" until the value drops to 0 or below.
                val playerCount = p.data["playerCount"] as? Int ?: 2
                val gameMode = p.data["gameMode"] as? String ?: "MULTIPLAYER"
                val isGo = countdown <= 0
                val countdownText = if (isGo) "GO!" else "$countdown"
                textRenderer.drawCentered(batch, countdownText, centerX, centerY + 25f * scale * alpha, FontSize.LARGE, labelColor)
                val statusText = if (isGo) "GAME ON!" else "GET READY"
                textRenderer.drawCentered(batch, statusText, centerX, centerY - 10f * scale * alpha, FontSize.MEDIUM, labelColor)
                textRenderer.drawCentered(batch, "$gameMode - ${playerCount}P", centerX, centerY - 35f * scale * alpha, FontSize.SMALL, labelColor)
            }
            PopupType.GAME_CANCELLED -> {
                textRenderer.drawCentered(batch, "GAME", centerX, centerY + 15f * scale * alpha, FontSize.LARGE, labelColor)
                textRenderer.drawCentered(batch, "CANCELLED", centerX, centerY - 10f * scale * alpha, FontSize.MEDIUM, labelColor)
                // A missing or non-String reason falls back to a fixed message on the small bottom
                // line.
                val reason = p.data["reason"] as? String ?: "Opponent left"
                textRenderer.drawCentered(batch, reason, centerX, centerY - 35f * scale * alpha, FontSize.SMALL, labelColor)
            }
            PopupType.GAME_TIE -> {
                textRenderer.drawCentered(batch, "GAME", centerX, centerY + 15f * scale * alpha, FontSize.LARGE, labelColor)
                textRenderer.drawCentered(batch, "TIED!", centerX, centerY - 10f * scale * alpha, FontSize.MEDIUM, labelColor)
            }
        }

        // Ending the batch leaves neither renderer active when draw returns.
        batch.end()
    }
}
