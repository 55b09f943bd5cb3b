/*
 * Draws the end-of-game results popup each frame: a fading overlay, a panel rising into place, a
 * header icon, one row per player in finishing order, and Home and Play Again buttons. render runs
 * a filled ShapeRenderer pass first and then a SpriteBatch text pass. Both passes lay out rows
 * from the same topStartY and rowStep, so the labels land on their rows. The owner sets the screen
 * size, scale, panel X and width, and the button X values and sizes, while render computes the
 * button Y values and parks them at -1000 while the popup is hidden. A 0.3 second smoothstep
 * drives every fade and the slide.
 */
package app.ui

import app.dispatch.savedColor
import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.draw.drawRoundRect
import app.ui.playersFinishedOrder
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import com.zalritec.khelwala.core.game.state.PlayerState

/**
 * app/ui/ResultsPopup.kt
 *
 * Renders the end-of-game results popup: the players in finishing order, a
 * title, and the Home and Play Again buttons. Screen size, panel and button
 * geometry are assigned by the owner before rendering.
 */
class ResultsPopup(assets: Assets, private val textRenderer: TextRenderer) {

    companion object {
        /**
         * Row height at scale 1; it is multiplied by scale every frame.
         */
        const val ROW_HEIGHT = 46f
    }

    var width = 0f
    var height = 0f
    var panelX = 0f
    var panelWidth = 0f
    var scale = 1f

    var homeButtonX = 0f
    /**
     * -1000 puts the button far below the screen while the popup is hidden; only render writes
     * this value.
     */
    var homeButtonY = -1000f
        private set
    var homeButtonWidth = 0f
    var homeButtonHeight = 0f

    var playAgainX = 0f
    var playAgainY = -1000f
        private set
    var playAgainWidth = 0f
    var playAgainHeight = 0f

    /**
     * Seconds since the popup became visible. It is reset whenever showResultsPopup is false, so
     * each showing animates from zero.
     */
    private var animTime = 0f
    /**
     * Compared by identity, so players is rebuilt only when a different GameState instance
     * arrives; changes inside the same instance are not picked up.
     */
    private var cachedState: GameState? = null
    private var players: List<PlayerState> = emptyList()
    /**
     * Only four place labels exist; the render loop clamps higher indices onto the last one.
     */
    private val positionLabels = arrayOf("1", "2", "3", "4")

    fun render(sr: ShapeRenderer, batch: SpriteBatch, state: GameState, dt: Float) {
        if (!state.showResultsPopup) {
            animTime = 0f
            homeButtonY = -1000f
            playAgainY = -1000f
            return
        }
        animTime += dt
        if (cachedState !== state) {
            cachedState = state
            players = state.playersFinishedOrder()
        }

        // The fade-in lasts 0.3 s: animTime 0.15 gives progress 0.5 and eased (3−1)·0.25 = 0.5,
        // while 0.075 gives progress 0.25 and eased 0.15625.
        val progress = (animTime / 0.3f).coerceIn(0f, 1f)
        // Smoothstep easing
        val eased = (3f - 2f * progress) * (progress * progress)

        val scale = this.scale
        val rowHeight = ROW_HEIGHT * scale
        val leaderboardH = 128f * scale
        val rowStep = rowHeight + 8f * scale
        val contentPadding = 18f * scale
        // The panel height grows with the player count. At scale 1, with four players and a
        // 50-high home button: 26 + 4·54 + 128 + 18 + 50 = 438.
        val popupH = 26f * scale + (players.size * rowStep + leaderboardH + contentPadding + homeButtonHeight)
        // The panel is centred vertically, then lowered by up to 40·scale while eased < 1, so it
        // rises into place as it fades in.
        val popupY = (height - popupH) / 2f - (1f - eased) * 40f * scale
        val popupTop = popupY + popupH
        val winner = state.winner
        val winnerIsLocal = winner != null && winner == state.localPlayerPosition
        val stroke = Palette.STROKE_WIDTH * scale
        // Both buttons share one Y, 22·scale above the panel bottom, recomputed every frame so
        // they follow the slide.
        homeButtonY = 22f * scale + popupY
        playAgainY = homeButtonY

        PopupShapes.beginFilled(sr)
        sr.color = PopupShapes.withAlpha(Palette.OVERLAY, 0.72f * eased)
        sr.rect(0f, 0f, width, height)

        // The border colour serves as a lip CORNER_RADIUS·scale high under the background face.
        PopupShapes.drawLayeredRoundRect(sr, panelX, popupY, panelWidth, popupH, 24f * scale, PanelColors.BACKGROUND, PanelColors.BORDER, Palette.CORNER_RADIUS * scale, alpha = eased)
        // For a local winner the home icon is drawn twice, 3·scale apart, so the lower ACCENT copy
        // shows as an edge under the LABEL copy.
        if (winnerIsLocal) {
            PopupShapes.drawHomeIcon(sr, width / 2f, popupTop - 42f * scale, 52f * scale, Palette.ACCENT, eased)
            PopupShapes.drawHomeIcon(sr, width / 2f, popupTop - 39f * scale, 52f * scale, Palette.LABEL, eased)
        } else {
            PopupShapes.drawPersonIcon(sr, width / 2f, popupTop - 42f * scale, 48f * scale, Palette.DEFAULT, eased)
        }

        // The first row's bottom sits one row height below the 128·scale header area, and each
        // later row drops by rowStep.
        val topStartY = popupTop - leaderboardH - rowHeight
        var rowY = topStartY
        for (index in players.indices) {
            val player = players[index]
            // Index 0 is the first entry of playersFinishedOrder and gets the highlighted row
            // colour.
            val isWinner = index == 0
            val rowColor = if (isWinner) Palette.SUBTITLE else Palette.BTN_REDO
            sr.color = PopupShapes.withAlpha(rowColor, eased)
            drawRoundRect(sr, panelX + contentPadding, rowY, panelWidth - contentPadding * 2f, rowHeight, Palette.fontSizeSmall * scale)
            // Colour of the player's dot; any PlayerColor not listed falls back to DISABLED.
            val fill = when (player.color) {
                PlayerColor.GREEN -> Palette.SUCCESS
                PlayerColor.YELLOW -> Palette.SELECTED
                PlayerColor.RED -> Palette.LEGAL_MOVE
                PlayerColor.BLUE -> Palette.LAST_MOVE
                else -> Palette.DISABLED
            }
            sr.color = PopupShapes.withAlpha(fill, eased)
            sr.circle(panelX + 42f * scale, rowY + rowHeight / 2f, 13f * scale, 24)
            rowY -= rowStep
        }

        PopupShapes.drawStyledButton(sr, homeButtonX, homeButtonY, homeButtonWidth, homeButtonHeight, Palette.fontSizeSmall * scale, ButtonStyle.WHITE, stroke, eased = eased, cornerRadius = Palette.paddingMedium * scale)
        PopupShapes.drawStyledButton(sr, playAgainX, playAgainY, playAgainWidth, playAgainHeight, Palette.fontSizeSmall * scale, ButtonStyle.PRIMARY, stroke, eased = eased)
        // Ends the filled pass opened by beginFilled before the text pass begins.
        sr.end()

        batch.begin()
        val title = if (winnerIsLocal) "You won!" else "Game over"
        textRenderer.drawCentered(batch, title, width / 2f, popupTop - 98f * scale, FontSize.LARGE, PopupShapes.withAlphaAlt(Palette.textPrimary, eased))

        // Restarts at the same top row so the text lines up with the rows drawn above.
        rowY = topStartY
        for (index in players.indices) {
            val player = players[index]
            // Clamped to 3, so a fifth or later player reuses the last label instead of indexing
            // past the array.
            val position = index.coerceAtMost(3)
            // The place label sits on the colour dot: ERROR on yellow dots and WARNING on the
            // others.
            textRenderer.drawCentered(batch, positionLabels[position], panelX + 42f * scale, rowY + rowHeight / 2f, FontSize.SMALL, PopupShapes.withAlphaAlt(if (player.color == PlayerColor.YELLOW) Palette.ERROR else Palette.WARNING, eased))
            textRenderer.drawText(batch, player.name, panelX + 64f * scale, rowY + rowHeight / 2f, FontSize.MEDIUM, PopupShapes.withAlphaAlt(Palette.textPrimary, eased))
            if (index == 0) {
                // Right-aligned "Winner" tag; the font colour is restored afterwards.
                val winnerColor = PopupShapes.withAlphaAlt(Palette.YELLOW_PIECE, eased)
                val font = textRenderer.getFont(FontSize.SMALL)
                // The font's current colour is copied into the shared savedColor before being
                // replaced, so it can be put back after the tag is drawn.
                val savedColor = textRenderer.savedColor
                savedColor.set(font.color)
                font.color = winnerColor
                val layout = textRenderer.layout
                layout.setText(font, "Winner")
                // Right-aligned by subtracting the measured width from the panel's right edge less
                // 30·scale. Half the layout height is added because BitmapFont.draw places text
                // from its top.
                font.draw(batch, "Winner", panelX + panelWidth - 30f * scale - layout.width, rowY + rowHeight / 2f + layout.height / 2f)
                font.color = savedColor
            }
            rowY -= rowStep
        }

        // Button labels are centred on the button rects, using the Y values computed this frame.
        textRenderer.drawCentered(batch, "Home", homeButtonX + homeButtonWidth / 2f, homeButtonY + homeButtonHeight / 2f, FontSize.MEDIUM, PopupShapes.withAlphaAlt(ButtonStyle.WHITE.textColor, eased))
        textRenderer.drawCentered(batch, "Play Again", playAgainX + playAgainWidth / 2f, playAgainY + playAgainHeight / 2f, FontSize.MEDIUM, PopupShapes.withAlphaAlt(ButtonStyle.PRIMARY.textColor, eased))
        batch.end()
    }
}
