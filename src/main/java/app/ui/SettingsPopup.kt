/*
 * Draws a bottom sheet that slides up over a dimmed screen, holding two settings rows and an Exit
 * Game button, and handles taps on it. resize must run first: it sets the scale from the screen
 * width and sizes the panel, rows, toggles and button. Every draw then advances a 0.2 second
 * ease-out and calls layout, which moves all controls along with the panel. handleTouch reads the
 * positions left by the latest layout, flips toggle state, fires the matching callback and reports
 * what was hit. Neither visible nor animTime is ever reset here.
 */
package app.ui

import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.draw.drawRoundRect
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.min

/**
 * app/ui/SettingsPopup.kt
 *
 * Settings panel that slides up from the bottom of the screen, with sound
 * and vibration toggles and an Exit Game button.
 */
class SettingsPopup(assets: Assets, private val textRenderer: TextRenderer) {

    /**
     * Gates both draw and handleTouch; only the owner changes it.
     */
    var visible = false
    /**
     * Public so the owner can zero it when opening. draw only adds to it, so without a reset a
     * reopened panel appears already fully open.
     */
    var animTime = 0f
    /**
     * Runs from 0 (hidden) to 1 (fully open); draw sets it and layout reads it.
     */
    private var openProgress = 0f

    private var screenWidth = 0f
    private var screenHeight = 0f
    private var uiScale = 1f

    private var panelX = 0f
    private var panelY = 0f
    private var panelWidth = 0f
    private var panelHeight = 0f

    private var gripWidth = 36f
    private var gripHeight = 4f

    private var toggleWidth = 48f
    private var toggleHeight = 26f
    private var soundToggleX = 0f
    private var soundToggleY = 0f
    private var hapticsToggleX = 0f
    private var hapticsToggleY = 0f

    private var soundRowY = 0f
    private var hapticsRowY = 0f
    private var rowHeight = 0f

    private var exitButtonX = 0f
    private var exitButtonY = 0f
    private var exitButtonWidth = 0f
    private var exitButtonHeight = 0f

    /**
     * Local toggle state, flipped in handleTouch before the callback receives the new value.
     */
    var soundEnabled = true
    var hapticsEnabled = true

    var onSoundToggled: ((Boolean) -> Unit)? = null
    var onHapticsToggled: ((Boolean) -> Unit)? = null
    var onExitPressed: (() -> Unit)? = null

    /** Handle touch input. Returns a [SettingsAction] indicating what happened. */
    fun handleTouch(screenX: Float, screenY: Float): SettingsAction {
        // Hit tests compare against the bottom-up coordinates the panel is drawn in, so screenY
        // must already be in that space.
        if (!visible) return SettingsAction.NONE

        // The row hit area spans the panel width less 12·scale on each side, a little wider than
        // the 16·scale inset of the drawn rows.
        val padding = 12f * uiScale
        val rowLeft = panelX + padding
        val rowRight = panelX + panelWidth - padding

        // Sound row
        if (screenX in rowLeft..rowRight && screenY in soundRowY..(soundRowY + rowHeight)) {
            // The flag flips first, so the callback and every later draw see the new value.
            soundEnabled = !soundEnabled
            onSoundToggled?.invoke(soundEnabled)
            return SettingsAction.SOUND_TOGGLED
        }

        // Haptics row
        if (screenX in rowLeft..rowRight && screenY in hapticsRowY..(hapticsRowY + rowHeight)) {
            hapticsEnabled = !hapticsEnabled
            onHapticsToggled?.invoke(hapticsEnabled)
            return SettingsAction.HAPTICS_TOGGLED
        }

        // Exit button
        if (screenX in exitButtonX..(exitButtonX + exitButtonWidth) &&
            screenY in exitButtonY..(exitButtonY + exitButtonHeight)
        ) {
            onExitPressed?.invoke()
            return SettingsAction.EXIT_GAME
        }

        // Tap above the panel → close
        if (screenY > panelY + panelHeight) return SettingsAction.CLOSE

        // Taps inside the panel that miss every control are swallowed. For a tap above the panel,
        // CLOSE is returned without clearing visible, leaving hiding to the caller.
        return SettingsAction.NONE
    }

    /** Render the settings modal. */
    fun draw(sr: ShapeRenderer, batch: SpriteBatch, delta: Float) {
        if (!visible) return

        // Ease-out open animation
        animTime += delta
        // Ease-out over 0.2 s: animTime 0.1 gives t = 0.5 and openProgress 1 − 0.25 = 0.75; from
        // 0.2 s on it stays at 1.
        val t = 1f - min(1f, animTime / 0.2f)
        openProgress = 1f - t * t

        // Layout reruns every frame because panelY, and every control position derived from it,
        // follows openProgress.
        layout()

        val scale = uiScale

        PopupShapes.beginFilled(sr)

        // Overlay
        sr.color = PopupShapes.withAlpha(Palette.OVERLAY, 0.72f * openProgress)
        sr.rect(0f, 0f, screenWidth, screenHeight)

        // Panel body below the rounded top edge; a strip between two corner
        // circles completes the rounded top.
        val radius = Palette.fontSizeLarge * scale
        // Panel colours are not faded; only the overlay follows openProgress while the panel
        // slides.
        sr.color = PanelColors.BACKGROUND

        sr.rect(panelX, panelY, panelWidth, panelHeight - radius)

        val titleCenterY = panelY + panelHeight - radius
        sr.rect(panelX + radius, titleCenterY, panelWidth - radius * 2f, radius)
        // Each corner circle is centred radius in from its side, at the strip's bottom edge. Its
        // upper half forms a rounded corner and its lower half overlaps the body.
        sr.circle(panelX + radius, titleCenterY, radius, 16)
        sr.circle(panelX + panelWidth - radius, titleCenterY, radius, 16)

        // Grip bar on top
        sr.color = Palette.GRIP
        // Sits 12·scale below the panel top, centred on the screen width, which equals the panel
        // width.
        val gripY = panelY + panelHeight - 12f * scale
        drawRoundRect(sr, (screenWidth - gripWidth) / 2f, gripY, gripWidth, gripHeight, gripHeight / 2f)

        // Setting rows
        val innerX = panelX + 16f * scale
        sr.color = Palette.BTN_REDO
        drawRoundRect(sr, innerX, soundRowY, panelWidth - 32f * scale, rowHeight, Palette.fontSizeSmall * scale)
        drawRoundRect(sr, innerX, hapticsRowY, panelWidth - 32f * scale, rowHeight, Palette.fontSizeSmall * scale)

        // Toggles
        drawToggle(sr, soundToggleX, soundToggleY, soundEnabled)
        drawToggle(sr, hapticsToggleX, hapticsToggleY, hapticsEnabled)

        // Exit button
        PopupShapes.drawStyledButton(sr, exitButtonX, exitButtonY, exitButtonWidth, exitButtonHeight, Palette.fontSizeSmall * scale, ButtonStyle.DANGER, Palette.STROKE_WIDTH * scale)

        sr.end()

        // Text
        batch.begin()
        // Row labels start 32·scale in from the panel edge, and the title sits 36·scale below the
        // panel top.
        val textX = panelX + 32f * scale
        val centerX = screenWidth / 2f
        val titleY = panelY + panelHeight - 36f * scale
        textRenderer.drawCentered(batch, "Settings", centerX, titleY, FontSize.LARGE, Palette.textPrimary)
        textRenderer.drawText(batch, "Sound Effects", textX, soundRowY + rowHeight / 2f, FontSize.MEDIUM, Palette.textPrimary)
        textRenderer.drawText(batch, "Vibration", textX, hapticsRowY + rowHeight / 2f, FontSize.MEDIUM, Palette.textPrimary)
        textRenderer.drawCentered(batch, "Exit Game", panelX + panelWidth / 2f, exitButtonY + exitButtonHeight / 2f, FontSize.MEDIUM, ButtonStyle.DANGER.textColor)
        batch.end()
    }

    /** Call on window resize. */
    fun resize(width: Float, height: Float) {
        screenWidth = width
        screenHeight = height
        // Sizes target a 390-wide screen: width 780 gives uiScale 2, a 536-high panel and 104-high
        // rows.
        uiScale = width / 390f
        panelWidth = width
        panelHeight = 268f * uiScale
        gripWidth = 36f * uiScale
        gripHeight = 4f * uiScale
        toggleWidth = 48f * uiScale
        toggleHeight = 26f * uiScale
        rowHeight = 52f * uiScale
        exitButtonHeight = Palette.paddingLarge * uiScale
        // Uses the current openProgress, so resizing while closed keeps the panel below the
        // screen.
        layout()
    }

    // ── Layout ──────────────────────────────────────────────────────────────

    private fun layout() {
        // Panel slides up from bottom
        val hiddenY = -panelHeight
        // panelY goes from −panelHeight at progress 0 to 0 at progress 1; at 0.75 with panelHeight
        // 268 it is −67.
        panelY = hiddenY + (0f - hiddenY) * openProgress

        // Panel occupies full screen width at the bottom.
        panelX = 0f

        val sectionGap = 16f * uiScale
        // Setting rows
        soundRowY = panelY + panelHeight - 62f * uiScale - rowHeight
        hapticsRowY = soundRowY - rowHeight - uiScale * 6f

        val togglePad = 30f * uiScale
        // Toggles sit 30·scale in from the panel's right edge and are centred in their row: (52 −
        // 26)/2 = 13 above the row bottom at scale 1.
        soundToggleX = panelX + panelWidth - togglePad - toggleWidth
        soundToggleY = soundRowY + (rowHeight - toggleHeight) / 2f
        hapticsToggleX = panelX + panelWidth - togglePad - toggleWidth
        hapticsToggleY = hapticsRowY + (rowHeight - toggleHeight) / 2f

        // Exit button at the bottom of the panel.
        exitButtonWidth = panelWidth - sectionGap * 2f
        exitButtonX = panelX + sectionGap
        exitButtonY = panelY + sectionGap + sectionGap
    }

    // ── Drawing helpers ──────────────────────────────────────────────────────

    private fun drawToggle(sr: ShapeRenderer, x: Float, y: Float, on: Boolean) {
        sr.color = if (on) AccentColors.accentPrimary else AccentColors.accentSecondary
        drawRoundRect(sr, x, y, toggleWidth, toggleHeight, toggleHeight / 2f)

        // The knob is inset 3·scale inside the track. At scale 1 its radius is 13 − 3 = 10, and
        // its centre is at x + 35 when on and x + 13 when off.
        val knobRadius = toggleHeight / 2f - 3f * uiScale
        val knobX = if (on) x + toggleWidth - knobRadius - 3f * uiScale else x + knobRadius + 3f * uiScale
        sr.color = AccentColors.toggleKnob
        sr.circle(knobX, y + toggleHeight / 2f, knobRadius, 20)
    }

}
