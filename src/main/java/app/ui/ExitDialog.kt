package app.ui

import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState

/**
 * Confirms with the player before they leave.
 *
 * - **In a match**: the body warns that leaving counts as a loss.
 * - **Off-match**: the body just asks whether the player is sure.
 *
 * [title] and [body] override the default texts. [buttonAt] hit-tests the dialog so taps don't
 * fall through to the board behind.
 */
class ExitDialog(assets: Assets, private val textRenderer: TextRenderer) {

    /**
     * All geometry stays at zero until resize runs; draw and buttonAt only read these cached
     * values.
     */
    private var width = 0f
    private var height = 0f
    private var scale = 1f

    private var dialogWidth = 0f
    private var dialogHeight = 0f
    private var dialogX = 0f
    private var dialogY = 0f

    private var leaveButtonX = 0f
    private var leaveButtonY = 0f
    private var leaveButtonWidth = 0f
    private var leaveButtonHeight = 0f

    private var stayButtonX = 0f
    private var stayButtonY = 0f
    private var stayButtonWidth = 0f
    private var stayButtonHeight = 0f

    /**
     * Hit-tests the dialog's buttons. A tap inside the dialog but off the buttons gives
     * [ExitDialogButton.NONE]; a tap outside the dialog keeps you in ([ExitDialogButton.STAY]).
     */
    fun buttonAt(x: Float, y: Float): ExitDialogButton {
        // Each button's hit area reaches one scaled stroke width below its bottom edge; the sides
        // and top are exact.
        val tolerance = Palette.strokeWidth * scale
        if (x >= leaveButtonX && x <= leaveButtonX + leaveButtonWidth &&
            y >= leaveButtonY - tolerance && y <= leaveButtonY + leaveButtonHeight) return ExitDialogButton.LEAVE
        if (x >= stayButtonX && x <= stayButtonX + stayButtonWidth &&
            y >= stayButtonY - tolerance && y <= stayButtonY + stayButtonHeight) return ExitDialogButton.STAY
        // A tap on the dimmed backdrop counts as STAY. A tap on the dialog itself, off both
        // buttons, gives NONE, so it is swallowed.
        if (x < dialogX || x > dialogX + dialogWidth || y < dialogY || y > dialogY + dialogHeight) return ExitDialogButton.STAY
        return ExitDialogButton.NONE
    }

    fun draw(shapeRenderer: ShapeRenderer, batch: SpriteBatch, state: GameState) {
        // While hidden, nothing is drawn and neither renderer is begun.
        if (!state.showExitDialog) return
        val inGame = state.phase == GamePhase.PLAYING

        val s = scale
        val borderW = Palette.strokeWidth * s

        // The shape pass must end before batch.begin, because the ShapeRenderer and the
        // SpriteBatch are never active together here.
        ShapeDrawing.beginFilled(shapeRenderer)
        shapeRenderer.setColor(
            ShapeDrawing.withAlpha(Palette.overlayColor, 0.72f)
        )
        // Full-screen dim at 72% alpha behind the dialog.
        shapeRenderer.rect(0f, 0f, width, height)

        ShapeDrawing.drawLayeredRoundRectWithDefaults(
            shapeRenderer,
            dialogX, dialogY, dialogWidth, dialogHeight,
            24f * s,
            TextColors.textPrimary, TextColors.textSecondary,
            Palette.cornerRadius * s,
        )

        ShapeDrawing.drawPersonIcon(
            shapeRenderer, width / 2f, dialogY + dialogHeight - 40f * s, 46f * s,
            Palette.defaultColor, 1.0f
        )

        // White LEAVE on the left, purple STAY on the right, in and out of a match alike.
        val leaveStyle = ButtonStyle.WHITE
        val stayStyle = ButtonStyle.PURPLE

        ShapeDrawing.drawStyledButtonWithDefaults(
            shapeRenderer,
            leaveButtonX, leaveButtonY, leaveButtonWidth, leaveButtonHeight,
            Palette.fontSizeSmall * s, leaveStyle, borderW, shadowDepth = Palette.paddingMedium * s,
        )

        ShapeDrawing.drawStyledButtonWithDefaults(
            shapeRenderer,
            stayButtonX, stayButtonY, stayButtonWidth, stayButtonHeight,
            Palette.fontSizeSmall * s, stayStyle, borderW,
        )

        shapeRenderer.end()

        batch.begin()

        // The title sits 92*s below the dialog top and the body 124*s below it, in a y-up layout.
        textRenderer.drawCentered(
            batch, title ?: "Leave game?", width / 2f,
            dialogY + dialogHeight - 92f * s, FontSize.LARGE, Palette.pieceGreenColor
        )
        // A non-null body override wins in every phase; only the default text depends on PLAYING.
        textRenderer.drawCentered(
            batch, body ?: (if (inGame) "Leaving now counts as a loss." else "Are you sure you want to leave?"),
            width / 2f, dialogY + dialogHeight - 124f * s, FontSize.BODY, Palette.pieceYellowColor
        )
        textRenderer.drawCentered(
            batch, "Leave", leaveButtonX + leaveButtonWidth / 2f,
            leaveButtonY + leaveButtonHeight / 2f, FontSize.MEDIUM, leaveStyle.textColor
        )
        textRenderer.drawCentered(
            batch, "Stay", stayButtonX + stayButtonWidth / 2f,
            stayButtonY + stayButtonHeight / 2f, FontSize.MEDIUM, stayStyle.textColor
        )

        batch.end()
    }

    /** Optional overrides for the title and body text; null uses the defaults. */
    @JvmField var title: String? = null
    @JvmField var body: String? = null

    fun resize(newWidth: Float, newHeight: Float) {
        width = newWidth
        height = newHeight
        // Scale is relative to a 390-wide layout, e.g. width 780 gives scale 2.
        scale = newWidth / 390f

        dialogWidth = 312f * scale
        dialogHeight = 236f * scale
        // At scale 1 on a 390x844 screen the dialog is 312x236 at (39, 304).
        dialogX = (newWidth - dialogWidth) / 2f
        dialogY = (newHeight - dialogHeight) / 2f

        // The button row sits 22*scale above the dialog's bottom edge.
        val rowY = dialogY + 22f * scale
        val gap = 12f * scale
        val outerSide = 20f * scale
        // The two buttons plus the gap fill the dialog width minus the side margins; at scale 1
        // this is (312 - 40 - 12) / 2 = 130.
        val buttonWidth = (dialogWidth - outerSide * 2f - gap) / 2f
        val buttonHeight = Palette.paddingLarge * scale

        leaveButtonWidth = buttonWidth
        leaveButtonHeight = buttonHeight
        leaveButtonX = dialogX + outerSide
        leaveButtonY = rowY

        stayButtonWidth = buttonWidth
        stayButtonHeight = buttonHeight
        // At scale 1 on a 390-wide screen LEAVE starts at x = 59 and STAY at 59 + 130 + 12 = 201.
        stayButtonX = dialogX + outerSide + buttonWidth + gap
        stayButtonY = rowY
    }
}
