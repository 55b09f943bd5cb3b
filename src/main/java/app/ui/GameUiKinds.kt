package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

// The libGDX overlays' answers and phases, and the colours they name beside Palette's.

/** What the loading overlay says. */
enum class LoadingPhase { CONNECTING, LOADING, PREPARING, STARTING, EXITING, RETURNING }

/** What a tap on the settings popup did. */
enum class SettingsAction { NONE, SOUND_TOGGLED, HAPTICS_TOGGLED, EXIT_GAME, CLOSE }

/** The exit dialog's button under a tap. */
enum class ExitDialogButton { NONE, LEAVE, STAY }

/** The error dialog's button under a tap. */
enum class DialogAction { NONE, TRY_AGAIN, GO_HOME }

/** The game screen's clear colour. */
object ScreenColors {
    val background: Color = Color(0x1C1A33FF)
}

/** The confetti's colours (ARGB ints) when the local player wins. */
object BoardPalette {
    const val primary = 0xFFEF4444.toInt()
    const val secondary = 0xFF10B981.toInt()
    const val tertiary = 0xFF3B82F6.toInt()
    const val accent = 0xFFFFCC00.toInt()
    const val highlight = 0xFFC531FF.toInt()
    const val contrast = 0xFFFFFFFF.toInt()
}

/** The turn timer ring's colours. */
object DiceColors {
    val timerTrack: Color = Color(1f, 1f, 1f, 0.25f)
    val timerFill: Color = Color(0x10B981FF)
    val timerWarning: Color = Color(0xFFCC00FF.toInt())
    val timerCritical: Color = Color(0xEF4444FF.toInt())
}

/** The bottom sheet panels' colours. */
object PanelColors {
    val BACKGROUND: Color = Color(0x2A2650FF)
    val BORDER: Color = Color(0x7A4DFFFF)
}

/** The settings popup is open (shown). */
var SettingsPopup.isOpen: Boolean
    get() = visible
    set(value) { visible = value }

/** Shows [message] in the error dialog. */
fun ErrorDialog.showError(message: String) = setMessage(message)

typealias ComposerHelpers = composer.ComposerHelpers

/** The loading overlay's backdrop: the game's themed background. */
typealias LoadingSprite = ThemeBackground

object FloatMath {
    fun roundToNearest(x: Float): Float = Math.round(x).toFloat()
}

/** How a panel's badge is outlined. */
enum class PanelStyles { standard }

/** PopupShapes' drawing under the names the exit dialog and the loading overlay call it by. */
object ShapeDrawing {
    fun beginFilled(sr: ShapeRenderer) = PopupShapes.beginFilled(sr)

    fun withAlpha(color: Color, alpha: Float): Color = PopupShapes.withAlpha(color, alpha)

    fun drawLayeredRoundRectWithDefaults(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color, lipH: Float) =
        PopupShapes.drawLayeredRoundRect(sr, x, y, width, height, radius, face, lipColor, lipH)

    fun drawPersonIcon(sr: ShapeRenderer, cx: Float, cy: Float, size: Float, color: Color, eased: Float) = PopupShapes.drawPersonIcon(sr, cx, cy, size, color, eased)

    fun drawStyledButtonWithDefaults(
        sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, style: ButtonStyle, ringWidth: Float, shadowDepth: Float = ringWidth * 2f,
    ) = PopupShapes.drawLayeredRoundRect(sr, x, y, width, height, radius, style.faceColor, style.lipColor, shadowDepth, style.ringColor, ringWidth)
}

fun PopupShapes.drawLayeredRoundRectWithDefaults(
    sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color, lipH: Float, ringColor: Color? = null, ringWidth: Float = 0f,
) = drawLayeredRoundRect(sr, x, y, width, height, radius, face, lipColor, lipH, ringColor, ringWidth)

/** A popup banner: its glow, drop shadow and edge around the face. */
@JvmName("drawBannerWithDefaults")
fun PopupShapes.drawLayeredRoundRectWithDefaults(
    sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color,
    glowSize: Float, dropShadowColor: Color, edgeWidth: Float,
) {
    sr.color = withAlpha(dropShadowColor, 0.5f)
    app.draw.drawRoundRect(sr, x - glowSize, y - glowSize, width + glowSize * 2, height + glowSize * 2, radius + glowSize)
    drawLayeredRoundRect(sr, x, y, width, height, radius, face, lipColor, edgeWidth)
}

/** A dialog panel with its drop shadow. */
fun PopupShapes.drawLayeredRoundRect(
    sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, primaryColor: Color, secondaryColor: Color, shadowOffset: Float, alpha: Float,
) = drawLayeredRoundRect(sr, x, y, width, height, radius, primaryColor, secondaryColor, shadowOffset, null, 0f, alpha)

fun PopupShapes.drawLipCircle(sr: ShapeRenderer, cx: Float, cy: Float, radius: Float, fillColor: Color, lipColor: Color, lipDelta: Float, alpha: Float) =
    drawLipCircle(sr, cx, cy, radius, fillColor, lipColor, lipDelta, eased = alpha)

fun PopupShapes.drawLipCircle(
    sr: ShapeRenderer, cx: Float, cy: Float, radius: Float, fillColor: Color, lipColor: Color, lipDelta: Float, innerRingColor: Color, innerRingDelta: Float,
) = drawLipCircle(sr, cx, cy, radius, fillColor, lipColor, lipDelta, innerRingColor, innerRingDelta)

fun PopupShapes.drawStyledButton(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, radius: Float, style: ButtonStyle, depth: Float, alpha: Float) =
    drawStyledButton(sr, x, y, width, height, radius, style, depth, eased = alpha)

/** A square badge of [size] centred on ([cx], [cy]). */
fun PopupShapes.roundedRect(sr: ShapeRenderer, cx: Float, cy: Float, size: Float, color: Color, style: PanelStyles, radius: Float) {
    sr.color = color
    app.draw.drawRoundRect(sr, cx - size / 2f, cy - size / 2f, size, size, radius)
}

fun PopupShapes.begin(sr: ShapeRenderer) = beginFilled(sr)

/** A HUD panel: a face over its darker lip [depth] below. */
fun PopupShapes.drawPanel(sr: ShapeRenderer, x: Float, y: Float, width: Float, height: Float, top: Color, bottom: Color, depth: Float) =
    drawLayeredRoundRect(sr, x, y, width, height, height / 2f, top, bottom, depth)

/** A round HUD button: a face over its darker lip [depth] below. */
fun PopupShapes.drawCircleButton(sr: ShapeRenderer, cx: Float, cy: Float, radius: Float, top: Color, bottom: Color, depth: Float, segments: Int = 32) =
    drawLipCircle(sr, cx, cy, radius, top, bottom, depth, segments = segments)

/** The loading overlay's backdrop. */
fun ThemeBackground.drawBackground(batch: com.badlogic.gdx.graphics.g2d.SpriteBatch, width: Float, height: Float) {
    texture?.let { batch.draw(it, 0f, 0f, width, height) }
}

// The overlays' members under the names LudoGame sets and calls.

var PlayerHud.assets: app.dispatch.Assets?
    get() = avatarCache
    set(value) { avatarCache = value }

fun PlayerHud.draw(shapes: ShapeRenderer, batch: com.badlogic.gdx.graphics.g2d.SpriteBatch?, state: com.zalritec.khelwala.core.game.state.GameState) = drawPlayers(shapes, batch, state)

internal fun GameHud.draw(shapes: ShapeRenderer, state: com.zalritec.khelwala.core.game.state.GameState) = render(shapes, state)

fun CountdownOverlay.draw(shapes: ShapeRenderer, state: com.zalritec.khelwala.core.game.state.GameState, delta: Float) = drawCountdown(shapes, state, delta)

var ResultsPopup.buttonHeight: Float
    get() = homeButtonHeight
    set(value) { homeButtonHeight = value }

/** The reconnect overlay's backdrop (held in its extra slot). */
var app.effects.ReconnectIndicator.holder: ThemeBackground?
    get() = extra as? ThemeBackground
    set(value) { extra = value }

var app.effects.ReconnectIndicator.size: Float
    get() = width
    set(value) { width = value }

fun GameGuide.showStep(index: Int) = showGuideStep(index)

fun PlayerDice.getCenter(): Pair<Float, Float> = center()

/** The token colours as one object, for the popup banners. */
object PlayerTokenColorSet {
    val GREEN_GLOW: Color get() = PlayerTokenColors.GREEN_GLOW
    val BLUE_GLOW: Color get() = PlayerTokenColors.BLUE_GLOW
    val MUTED: Color get() = PlayerTokenColors.MUTED
    val LIGHT: Color get() = PlayerTokenColors.LIGHT
    val ACCENT: Color get() = PlayerTokenColors.ACCENT
    val HIGHLIGHT: Color get() = PlayerTokenColors.HIGHLIGHT
}

/** The results dialog's button looks. */
enum class GraphicsLayerLambda(val textColor: Int, val fillColor: Int, val fallbackColor: Int, val strokeColor: Int?) {
    WHITE(0xFF1C1A33.toInt(), 0xFFFFFFFF.toInt(), 0xFFCFC6E3.toInt(), null),
    PRIMARY(0xFF1C1A33.toInt(), 0xFFFFC531.toInt(), 0xFFD99A00.toInt(), null),
    PURPLE(0xFFFFFFFF.toInt(), 0xFF7A4DFF.toInt(), 0xFF4A27C2.toInt(), null),
}

/** The results dialog's corner radius, in dp. */
object Theme {
    const val cornerRadius = 16f
}

/** The seats from the winner down (GameState's rankings, then the rest by score). */
fun com.zalritec.khelwala.core.game.state.GameState.playersFinishedOrder() = utils.DrawUtilsKt.playersOf(this)

/** The walkthrough's pill: [fillColor] over a [bottomThickness] lip of [borderColor]. */
fun DrawableFactory.createButtonDrawable(fillColor: Int, borderColor: Int, radius: Float, bottomThickness: Int): android.graphics.drawable.Drawable =
    createButtonDrawable(fillColor, borderColor, radius, bottomThickness, null, 0, false)

/** A circle part's centre, under the names the HUD reads. */
internal val app.bot.CircleItem.x: Float get() = cx
internal val app.bot.CircleItem.y: Float get() = cy

/** Syncs the turn timer with the server's [remainingMs] of [totalMs]. */
fun TurnTimerView.update(remainingMs: Long, totalMs: Long) = resetForTurn(remainingMs.coerceAtLeast(0), totalMs)

/** The loading overlay is shown. */
var LoadingOverlay.visible: Boolean
    get() = isVisible
    set(value) { isVisible = value }
