/*
 * Draws the player's die while the game is in the PLAYING phase. Each frame it moves the die
 * beside the seat of the player whose turn it is, cycles the faces during a roll and pulses a halo
 * when the local player can roll. layout sets the die size and a default centre. setSeatPositions
 * supplies the seat centres and turns on seat-relative placement; it derives pip sizes from size,
 * so it should follow layout. draw reads GameState and updates the centre, rollTime, faceValue and
 * pulseTime. contains and layoutTimer then use whatever centre the last layout or draw left.
 * Textures come from assets; if a texture is missing or there is no batch, drawPips paints the die
 * with shapes.
 */
package app.ui

import app.dispatch.Assets
import app.draw.drawRoundRect
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameState
import com.zalritec.khelwala.core.game.state.PlayerColor
import kotlin.math.min
import kotlin.math.sin

/**
 * Renders the main dice, handles initial layout, and manages its animation state.
 */
class PlayerDice {
    /**
     * Seconds accumulated during the current roll. It picks both the cycling face and the
     * roll-animation key frame, and is reset once a result is taken.
     */
    private var rollTime = 0f
    /**
     * Drives the halo's sine pulse. It is reset to zero whenever the die can't be activated.
     */
    private var pulseTime = 0f
    
    /**
     * While this is null, no textures are used and the die is always drawn with drawPips.
     */
    var assets: Assets? = null
    
    private var centerX = 0f
    private var centerY = 0f
    var size = 0f
    var pipRadius = 0f
    var pipGap = 0f
    private var screenWidth = 0f
    
    /**
     * The ownSeat and idle anchors are used only when no seat layout is set or currentTurn is
     * negative.
     */
    var ownSeatX = 0f
    var ownSeatY = 0f
    var idleX = 0f
    var idleY = 0f
    var seatSize = 0f

    // All four seat cell centres + the player's layout position — used to place
    // the dice beside the current-turn player's seat cell.
    private var seat0X = 0f; private var seat0Y = 0f
    private var seat3X = 0f; private var seat3Y = 0f
    private var seat1X = 0f; private var seat1Y = 0f
    private var seat2X = 0f; private var seat2Y = 0f
    /**
     * Set by setSeatPositions and never cleared here; it chooses seat-relative placement in draw.
     */
    var hasSeatLayout = false
    private var layoutPosition = 0

    fun setSeatPositions(
        seat0: Pair<Float, Float>,
        seat3: Pair<Float, Float>,
        seat1: Pair<Float, Float>,
        seat2: Pair<Float, Float>,
        seatSize: Float,
        layoutPosition: Int
    ) {
        this.seat0X = seat0.first; this.seat0Y = seat0.second
        this.seat3X = seat3.first; this.seat3Y = seat3.second
        this.seat1X = seat1.first; this.seat1Y = seat1.second
        this.seat2X = seat2.first; this.seat2Y = seat2.second
        this.seatSize = seatSize
        this.layoutPosition = layoutPosition
        this.hasSeatLayout = true
        // Pip sizes are recomputed from the current size, which is zero if layout has not run yet.
        pipRadius = size * 0.09f
        pipGap = size * 0.15f
    }

    // Dice face, outline, pip and shadow colours
    private val lightColor = Color(0.9f, 0.9f, 0.9f, 1f)
    private val mutedColor = Color(0.3f, 0.3f, 0.35f, 1f)
    private val darkColor = Color(0.15f, 0.15f, 0.2f, 1f)
    private val goldColor = Color(1f, 0.84f, 0f, 0.5f)
    private val outlineColor = Color(0.5f, 0.5f, 0.55f, 1f)
    private val shadowColor = Color(0f, 0f, 0f, 0.3f)

    private val aiColors = mapOf(
        PlayerColor.RED to Color(0.94f, 0.27f, 0.27f, 1f),
        PlayerColor.GREEN to Color(0.13f, 0.77f, 0.37f, 1f),
        PlayerColor.YELLOW to Color(0.98f, 0.8f, 0.08f, 1f),
        PlayerColor.BLUE to Color(0.23f, 0.51f, 0.96f, 1f)
    )
    private val aiDotColor = Color.WHITE

    private var faceValue = 1

    /**
     * Resets centered layout positions strictly based on scale.
     */
    fun layout(width: Float, height: Float) {
        screenWidth = width
        val scale = width / 390f
        // At width 390, scale is 1: size 38, pipRadius 3.42 and pipGap 5.7.
        size = 38f * scale
        pipRadius = size * 0.09f
        pipGap = size * 0.15f
        
        // This default centre holds until draw moves the die to a seat anchor.
        centerX = width * 0.2f
        centerY = height * 0.15f
    }

    /**
     * Centres the turn timer ring on the dice.
     */
    fun layoutTimer(turnTimerRenderer: TurnTimerView) {
        val dCx = centerX
        val dCy = centerY
        val dSize = size
        val r = turnTimerRenderer.scale
        turnTimerRenderer.centerX = dCx
        turnTimerRenderer.centerY = dCy
        // outerRadius is read before innerRadius is written, so it must already be set on the
        // timer. For example, size 38, scale 1 and outerRadius 4 give 19 + 14 + 4 = 37.
        turnTimerRenderer.innerRadius = dSize / 2f + r * 14f + turnTimerRenderer.outerRadius
    }

    fun center(): Pair<Float, Float> = Pair(centerX, centerY)

    fun contains(tx: Float, ty: Float): Boolean {
        // The hit area is a square, not a circle, with a half-side of 0.7 × size (26.6 at size
        // 38). It is larger than the die's half-width of 19.
        val hitRadius = size * 0.7f
        return tx >= centerX - hitRadius && tx <= centerX + hitRadius &&
                ty >= centerY - hitRadius && ty <= centerY + hitRadius
    }

    fun draw(shapeRenderer: ShapeRenderer, batch: SpriteBatch?, state: GameState) {
        // The die is not drawn at all outside the PLAYING phase, and its state does not advance
        // then.
        if (state.phase != GamePhase.PLAYING) return

        val isMine = state.isMyTurn
        val animation = state.diceAnimation
        val isCurrentlyRolling = animation?.isRolling ?: false
        val isResultReady = state.diceRolled && state.diceValue > 0
        val showTripleSix = state.tripleSixDisplayActive

        // During the triple-six display the dice keeps its current position.
        if (!showTripleSix) {
        // Sit beside the current-turn player's seat cell, shifted toward that seat's side.
        val localPosition = state.layoutPosition
        // A negative layout position is treated as position 0 for the seat offset.
        this.layoutPosition = if (localPosition < 0) 0 else localPosition
        val isMyTurnActual = state.currentTurn == state.layoutPosition
        val activePosition = state.currentTurn
        val scale = screenWidth / 390f

        if (hasSeatLayout && activePosition >= 0) {
            // diff is the active seat's position relative to the local player, wrapped into 0–3.
            // For example, local 2 and active 1 give (1 − 2 + 4) % 4 = 3.
            val diff = (activePosition - this.layoutPosition + 4) % 4
            when (diff) {
                0 -> {
                    // The shift clears half the die, half the seat and fixed scaled margins. At
                    // scale 1, size 38 and seatSize 40: 19 + 19 + 2 + 11 + 20 = 71.
                    val newShift = scale * 19f + size / 2f + (scale * 2f + (11f * scale + seatSize / 2f))
                    centerX = seat0X + newShift; centerY = seat0Y
                }
                1 -> {
                    val newShift = scale * 19f + size / 2f + (scale * 2f + (11f * scale + seatSize / 2f))
                    centerX = seat1X + newShift; centerY = seat1Y
                }
                2 -> {
                    val newShift = scale * 19f + size / 2f + (scale * 2f + (11f * scale + seatSize / 2f))
                    // For relative seats 2 and 3 the die goes to the left of the seat cell; for 0
                    // and 1 it goes to the right.
                    centerX = seat2X - newShift; centerY = seat2Y
                }
                3 -> {
                    val newShift = scale * 19f + size / 2f + (scale * 2f + (11f * scale + seatSize / 2f))
                    centerX = seat3X - newShift; centerY = seat3Y
                }
            }
        } else {
            // Without a seat layout, the die goes to the right of ownSeat on the local player's
            // turn and to the left of the idle anchor otherwise.
            val anchorX = if (isMyTurnActual) ownSeatX else idleX
            val anchorY = if (isMyTurnActual) ownSeatY else idleY

            val newShift = scale * 19f + size / 2f + (scale * 2f + (11f * scale + seatSize / 2f))
            centerX = if (isMyTurnActual) anchorX + newShift else anchorX - newShift
            centerY = anchorY
        }
        }

        if (isCurrentlyRolling) {
            // This uses the global frame delta, so the roll advances only on frames where draw is
            // called.
            rollTime += Gdx.graphics.deltaTime
        } else if (animation != null && isResultReady) {
            // The result is copied only when an animation object exists. If the result is ready
            // but the animation is null, the previous faceValue is shown.
            faceValue = animation.finalValue.coerceIn(1, 6)
            rollTime = 0f
        }

        val currentPhase = when {
            showTripleSix -> DiceVisualState.RESULT
            isCurrentlyRolling -> DiceVisualState.ROLLING
            isResultReady -> DiceVisualState.RESULT
            else -> DiceVisualState.IDLE
        }

        val faceNum = when {
            showTripleSix -> 6
            // The face changes 15 times a second. For example, rollTime 0.5 gives (7 % 6) + 1 = 2.
            currentPhase == DiceVisualState.ROLLING -> ((rollTime * 15).toInt() % 6) + 1
            currentPhase == DiceVisualState.RESULT -> faceValue.coerceIn(1, 6)
            else -> 0
        }

        val x = centerX - size / 2f
        val y = centerY - size / 2f

        val assets = this.assets
        val wrapTex = assets?.diceKingTexture
        val faceTex = if (faceNum > 0 && assets != null) {
            // faceNum 0 in the idle phase yields no face texture. Otherwise the index is clamped
            // to the six-texture range.
            assets.diceValueTextures[(faceNum - 1).coerceIn(0, 5)]
        } else null
        
        val rollTex = if (currentPhase == DiceVisualState.ROLLING && assets != null) {
            assets.diceRollAnimation?.getKeyFrame(rollTime)
        } else null

        // The halo and highlight ring show only when it is the local player's turn, a roll is
        // allowed and no roll is in progress.
        val canActivate = state.isMyTurn && state.canRollDiceComputed && currentPhase != DiceVisualState.ROLLING
        
        val scale = screenWidth / 390f
        // d is the radius of the backing disc: half the die plus 9 scaled units, so 28 at scale 1.
        val d = size / 2f + 9f * scale
        val borderAdd = if (canActivate) 3f * scale else 2f * scale
        
        // Pulsing halo while the player can roll
        PopupShapes.beginFilled(shapeRenderer)
        if (canActivate) {
            pulseTime += Gdx.graphics.deltaTime
            // pulse swings between 0 and 1. The halo alpha ranges from 0.22 to 0.47, and its extra
            // radius ranges from 5 to 9 scaled units.
            val pulse = 0.5f + sin(pulseTime * 5.0f) * 0.5f
            shapeRenderer.setColor(PopupShapes.withAlpha(HighlightColors.tertiary, 0.22f + 0.25f * pulse))
            shapeRenderer.circle(centerX, centerY, d + borderAdd + (pulse * 4f + 5f) * scale, 40)
        } else {
            // Resetting here makes each new activatable period start its pulse at the midpoint
            // (sin 0 gives 0.5).
            pulseTime = 0f
        }

        PopupShapes.drawLipCircle(
            shapeRenderer,
            centerX, centerY, d,
            fillColor = TileColors.tileLight,
            lipColor = TileColors.tileBorder,
            lipDelta = Palette.paddingSmall * scale,
            innerRingColor = if (canActivate) TileColors.tileHighlight else TileColors.tileDark,
            innerRingDelta = borderAdd
        )
        shapeRenderer.end()
        
        // With no batch, the die is painted entirely with shapes.
        batch?.let {
            it.begin()
            it.setColor(1f, 1f, 1f, 1f)
            // When rolling, the animation frame is preferred, then the static face; idle shows the
            // crown texture and the result phase shows the face texture.
            when {
                currentPhase == DiceVisualState.ROLLING && rollTex != null -> {
                    it.draw(rollTex, x, y, size, size)
                }
                currentPhase == DiceVisualState.ROLLING && faceTex != null -> {
                    it.draw(faceTex, x, y, size, size)
                }
                currentPhase == DiceVisualState.IDLE && wrapTex != null -> {
                    it.draw(wrapTex, x, y, size, size)
                }
                currentPhase == DiceVisualState.RESULT && faceTex != null -> {
                    it.draw(faceTex, x, y, size, size)
                }
                else -> {
                    // The batch is ended before drawPips starts its own shape passes. Returning
                    // here skips the batch end call after the when.
                    it.end()
                    drawPips(shapeRenderer, state, x, y, faceNum, currentPhase)
                    return
                }
            }
            it.end()
        } ?: drawPips(shapeRenderer, state, x, y, faceNum, currentPhase)
    }

    private fun drawPips(
        renderer: ShapeRenderer, 
        state: GameState, 
        x: Float, 
        y: Float, 
        faceValue: Int, 
        phase: DiceVisualState
    ) {
        val isAI = state.isAITurn
        val activeAI = state.aiPlayerColor
        
        // The AI colour is copied, so the shared map entries are never altered. An unmapped colour
        // falls back to the light face.
        val faceColor = if (isAI && activeAI != null) aiColors[activeAI]?.cpy() ?: lightColor else lightColor
        val dotColor = if (isAI && activeAI != null) aiDotColor else darkColor
        
        val dSize = size
        val dRadius = pipGap
        
        // Drop shadow under the die
        PopupShapes.beginFilled(renderer)
        renderer.setColor(shadowColor)
        drawRoundRect(renderer, x + 4f, y - 4f, dSize, dSize, dRadius)
        renderer.end()
        
        // Layout the Dice face background
        PopupShapes.beginFilled(renderer)
        // On a non-AI turn that can't roll and isn't rolling, the face is greyed with the outline
        // colour.
        renderer.setColor(if (!isAI && !state.canRollDiceComputed && phase != DiceVisualState.ROLLING) outlineColor else faceColor)
        drawRoundRect(renderer, x, y, dSize, dSize, dRadius)
        renderer.end()
        
        // Outline stroke
        renderer.begin(ShapeRenderer.ShapeType.Line)
        Gdx.gl.glLineWidth(1f)
        // cpy keeps the alpha change off the shared Color.WHITE constant.
        val lineColor = if (isAI) aiDotColor.cpy().also { it.a = 0.8f } else mutedColor
        renderer.setColor(lineColor)
        // Clamping the corner radius to half the side keeps the corner arcs from overlapping. At
        // size 38 the radius stays at pipGap, which is 5.7.
        val radius = min(dRadius, dSize / 2f)
        val yMax = y + dSize
        val yBottom = y + radius
        val yTop = yMax - radius
        val xMax = x + dSize
        val xAfterLeft = x + radius
        val xBeforeRight = xMax - radius
        renderer.line(xAfterLeft, y, xBeforeRight, y)
        renderer.line(xAfterLeft, yMax, xBeforeRight, yMax)
        renderer.line(x, yBottom, x, yTop)
        renderer.line(xMax, yBottom, xMax, yTop)
        // The four quarter arcs join the straight edges: bottom-left 180°–270°, bottom-right
        // 270°–360°, top-left 90°–180° and top-right 0°–90°.
        renderer.arc(xAfterLeft, yBottom, radius, 180f, 90f, 16)
        renderer.arc(xBeforeRight, yBottom, radius, 270f, 90f, 16)
        renderer.arc(xAfterLeft, yTop, radius, 90f, 90f, 16)
        renderer.arc(xBeforeRight, yTop, radius, 0f, 90f, 16)
        renderer.end()
        
        PopupShapes.beginFilled(renderer)
        renderer.setColor(dotColor)
        
        // The idle phase has no face value (faceNum 0), so a crown is drawn instead of pips.
        if (phase == DiceVisualState.IDLE) {
            // Stylized crown indicator for idle state
            val w = dSize
            val cx = x + w / 2f
            val cy = y + w / 2f
            val h = w * 0.3f
            
            val baseY = cy - h * 0.4f
            val topY = cy + h * 0.4f
            
            // Crown peaks
            renderer.triangle(cx - h * 0.4f, baseY, cx - h * 0.2f, topY, cx - h * 0.2f, baseY) // Left
            // The centre peak rises 1.1 times as high as the side peaks, and all three share
            // baseY.
            renderer.triangle(cx - h * 0.2f, baseY, cx, baseY + (topY - baseY) * 1.1f, cx + h * 0.2f, baseY) // Centre
            renderer.triangle(cx + h * 0.2f, baseY, cx + h * 0.2f, topY, cx + h * 0.4f, baseY) // Right
            // Crown band
            renderer.rect(cx - h * 0.4f, baseY - h * 0.2f, h * 0.8f, h * 0.2f)
        } else {
            val w = dSize; val faceNum = faceValue.coerceIn(1, 6)
            // Pips sit a quarter of the side in from each edge. At size 38 the outer pips sit 9.5
            // units in from each edge, with centre pips at 19.
            val p = w * 0.25f
            val cx = x + w / 2f
            val cy = y + w / 2f
            val xLeft = x + p
            val xRight = x + w - p
            val yTop = y + w - p
            val yBottom = y + p

            when (faceNum) {
                1 -> {
                    renderer.circle(cx, cy, pipRadius, 16)
                }
                2 -> {
                    // Two and three use the top-right to bottom-left diagonal, and six uses the
                    // left and right columns with three pips each.
                    renderer.circle(xRight, yTop, pipRadius, 16)
                    renderer.circle(xLeft, yBottom, pipRadius, 16)
                }
                3 -> {
                    renderer.circle(xRight, yTop, pipRadius, 16)
                    renderer.circle(cx, cy, pipRadius, 16)
                    renderer.circle(xLeft, yBottom, pipRadius, 16)
                }
                4 -> {
                    renderer.circle(xLeft, yTop, pipRadius, 16)
                    renderer.circle(xRight, yTop, pipRadius, 16)
                    renderer.circle(xLeft, yBottom, pipRadius, 16)
                    renderer.circle(xRight, yBottom, pipRadius, 16)
                }
                5 -> {
                    renderer.circle(xLeft, yTop, pipRadius, 16)
                    renderer.circle(xRight, yTop, pipRadius, 16)
                    renderer.circle(cx, cy, pipRadius, 16)
                    renderer.circle(xLeft, yBottom, pipRadius, 16)
                    renderer.circle(xRight, yBottom, pipRadius, 16)
                }
                6 -> {
                    renderer.circle(xLeft, yTop, pipRadius, 16)
                    renderer.circle(xLeft, cy, pipRadius, 16)
                    renderer.circle(xLeft, yBottom, pipRadius, 16)
                    renderer.circle(xRight, yTop, pipRadius, 16)
                    renderer.circle(xRight, cy, pipRadius, 16)
                    renderer.circle(xRight, yBottom, pipRadius, 16)
                }
            }
        }
        renderer.end()
    }
}
