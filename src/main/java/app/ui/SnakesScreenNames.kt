package app.ui

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer

// The libGDX overlays' members under the names the snakes screen (app/game/screen's GameScreen and BoardRenderer)
// calls them by.

fun beginFilled(sr: ShapeRenderer) = PopupShapes.beginFilled(sr)

fun withAlpha(color: Color, alpha: Float): Color = PopupShapes.withAlpha(color, alpha)

fun ShapeRenderer.drawLayeredRoundRectWithDefaults(
    x: Float, y: Float, width: Float, height: Float, radius: Float, face: Color, lipColor: Color, lipH: Float, ringColor: Color?, ringWidth: Float,
) = PopupShapes.drawLayeredRoundRect(this, x, y, width, height, radius, face, lipColor, lipH, ringColor, ringWidth)

fun ShapeRenderer.drawHomeIcon(cx: Float, cy: Float, size: Float, color: Color, animAlpha: Float) =
    PopupShapes.drawHomeIcon(this, cx, cy, size, color, animAlpha)

/** Draws the backdrop over [w] by [h]. */
fun ThemeBackground.draw(batch: SpriteBatch, w: Float, h: Float) = ThemeBackground.drawBackground(this, batch, w, h)

/** The backdrop's texture size (0 once it is disposed). */
var ThemeBackground.width: Int
    get() = cachedWidth
    set(value) { cachedWidth = value }
var ThemeBackground.height: Int
    get() = cachedHeight
    set(value) { cachedHeight = value }

/** The board's bottom edge and side, which the seats are placed around. */
var PlayerHud.boardTop: Float
    get() = anchorTop
    set(value) { anchorTop = value }
var PlayerHud.boardSize: Float
    get() = anchorSide
    set(value) { anchorSide = value }

/** Two seats: the dice by the player's own seat and by the other's. */
var PlayerDice.selfX: Float
    get() = ownSeatX
    set(value) { ownSeatX = value }
var PlayerDice.selfY: Float
    get() = ownSeatY
    set(value) { ownSeatY = value }
var PlayerDice.opponentX: Float
    get() = idleX
    set(value) { idleX = value }
var PlayerDice.opponentY: Float
    get() = idleY
    set(value) { idleY = value }
var PlayerDice.avatarSize: Float
    get() = seatSize
    set(value) { seatSize = value }
var PlayerDice.cornerRadius: Float
    get() = pipGap
    set(value) { pipGap = value }
var PlayerDice.fourSeatLayout: Boolean
    get() = hasSeatLayout
    set(value) { hasSeatLayout = value }

/** Three or four seats, the dice following the player on turn; the player's own seat is the bottom one. */
fun PlayerDice.setSeatPositions(
    bottom: Pair<Float, Float>, right: Pair<Float, Float>, left: Pair<Float, Float>, top: Pair<Float, Float>, seatSize: Float, includeSide: Boolean,
) = setSeatPositions(bottom, right, left, top, seatSize, 0)

fun SlideInIcon.show(x: Float, y: Float, loop: Boolean) = show(x, y, loop)
