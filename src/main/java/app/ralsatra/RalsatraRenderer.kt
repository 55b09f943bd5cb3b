/*
 * Draws a board of twenty pieces with libGDX. Each piece has an x,y pair in a flat coordinate
 * array and a bit in a visibility mask, with slot 19 drawn as the striker and slot 0 as the queen.
 * renderBoard chooses the positions in one of two ways: by interpolating an ImpactTimeline's
 * recorded frames, or by copying a live PieceSnapshot. It then draws shadows, pieces with hit
 * wobble and pocketing animations in one SpriteBatch pass, sending each piece through drawPiece.
 * drawAimGuide separately casts the aim line against the snapshot's coins and draws dotted guides
 * and a power ring with a ShapeRenderer. Textures may stay null, and the draw code then falls back
 * or skips.
 */
package app.ralsatra

import app.dradato.ImpactTimeline
import app.compose.ComposerHelpers
import logging.Logger
import app.state.PieceSnapshot
import app.ui.Palette
import app.ui.PopupShapes
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

class RalsatraRenderer {
    var spareTexture: Texture? = null
    var whiteCoinTexture: Texture? = null
    var blackCoinTexture: Texture? = null
    var queenTexture: Texture? = null
    var strikerTexture: Texture? = null
    var shadowTexture: Texture? = null
    /**
     * Must be assigned before any drawing call, since every path converts board units to pixels
     * through it.
     */
    lateinit var layout: BoardLayout
    var timestamp = 0L
    var angleOffset = 0f

    /**
     * Twenty x,y pairs in board units, refilled on every renderBoard call; the striker sits at
     * indices 38 and 39.
     */
    val pieceCoords = FloatArray(40)
    val tempPoint = FloatArray(2)
    val secondaryPoint = FloatArray(2)

    /**
     * Striker position after smoothing, without the camera offset. NaN makes the next snapshot
     * frame snap straight to the target instead of easing.
     */
    var smoothedX = Float.NaN
    var smoothedY = Float.NaN

    val cachedItems = ArrayList<Any>()

    /**
     * Per-slot time of the last hit, compared against renderBoard's timeMs; 0 means no wobble.
     * pieceWobble scales how strongly each piece pulses.
     */
    val pieceHitTimes = LongArray(20)
    val pieceWobble = FloatArray(20)

    // The members as the screen calls them: the hit times and wobble, the layout, the striker's drawn position (board
    // units; NaN until drawn), the sparks and a scratch point.
    val hitTimes: LongArray get() = pieceHitTimes
    val wobble: FloatArray get() = pieceWobble
    fun center(): BoardLayout = layout
    var cornerX: Float
        get() = smoothedX
        set(value) { smoothedX = value }
    val cornerY: Float get() = smoothedY
    val sparks = ArrayList<ButtonStyle>()
    val outPoint = FloatArray(2)
    fun drawCoinIcon(batch: SpriteBatch, index: Int, x: Float, y: Float, size: Float) = drawCoinIcon(this, batch, index, x, y, size)

    companion object {
        val DARK_WOOD = Color(0.55f, 0.27f, 0.09f, 1f)
        val LIGHT_WOOD = Color(0.97f, 0.87f, 0.69f, 1f)

        // Draws a single coin icon centred on (x, y)
        fun drawCoinIcon(renderer: RalsatraRenderer, batch: SpriteBatch, index: Int, x: Float, y: Float, size: Float) {
            // Icon indices differ from board slots: 0 is white, 1 black, 2 queen and anything else
            // the striker. A null texture draws nothing.
            val texture = when (index) {
                0 -> renderer.whiteCoinTexture
                1 -> renderer.blackCoinTexture
                2 -> renderer.queenTexture
                else -> renderer.strikerTexture
            }
            if (texture != null) {
                batch.setColor(1f, 1f, 1f, 1f)
                batch.draw(texture, x - size / 2, y - size / 2, size, size)
                batch.setColor(1f, 1f, 1f, 1f)
            }
        }

        // Loads with mipmaps and a mipmapped linear minification filter. Any exception is logged
        // and yields null, which the draw methods treat as missing art.
        fun loadTexture(name: String): Texture? {
            return try {
                Texture(Gdx.files.internal(name), true).also {
                    it.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear)
                }
            } catch (e: Exception) {
                Logger.error(e, "Ralsatra art missing: $name")
                null
            }
        }
    }

    fun drawPiece(batch: SpriteBatch, pieceIndex: Int, x: Float, y: Float, scale: Float, alpha: Float) {
        val layout = layout
        // Slot 19 is the striker, 0 the queen, 1 to 9 white coins, and every other slot a black
        // coin.
        val texture =
            if (pieceIndex == 19) strikerTexture else if (pieceIndex == 0) queenTexture else if (pieceIndex <= 9) whiteCoinTexture else blackCoinTexture

        layout.toScreenCoords(tempPoint, x, y)
        val baseSize = if (pieceIndex == 19) BoardConstants.POCKET_EDGE else BoardConstants.corner_offset
        // Diameter in pixels is the base size divided by 65536, plus 2, doubled, then multiplied
        // by the layout scale and the caller's factor, so a scale of 0.7 draws at 70% of that.
        val sizeMultiplied = ((baseSize / 65536f) + 2f) * 2f * layout.scale * scale

        if (texture != null) {
            batch.setColor(1f, 1f, 1f, alpha)
            batch.draw(texture, tempPoint[0] - sizeMultiplied / 2f, tempPoint[1] - sizeMultiplied / 2f, sizeMultiplied, sizeMultiplied)
        } else {
            // Without piece art, the shadow sprite is tinted by piece kind; with neither texture
            // the piece is not drawn at all.
            val shadow = shadowTexture ?: return
            val color = if (pieceIndex == 19) Palette.defaultColor else if (pieceIndex == 0) Palette.glowColor else if (pieceIndex <= 9) Color.WHITE else Palette.errorColor
            batch.setColor(color.r, color.g, color.b, alpha)
            batch.draw(shadow, tempPoint[0] - sizeMultiplied / 2f, tempPoint[1] - sizeMultiplied / 2f, sizeMultiplied, sizeMultiplied)
        }
    }

    fun drawAimGuide(sr: ShapeRenderer, x: Float, y: Float, angle: Int, power: Int, snapshot: PieceSnapshot?) {
        val layout = layout
        // Only the low 16 bits of angle count, mapped onto a full turn, so 16384 points along +y
        // and 65536 wraps to 0.
        val angleInRad = (angle and 0xFFFF) * (2.0 * PI) / 65536.0
        val dirX = cos(angleInRad).toFloat()
        val dirY = sin(angleInRad).toFloat()

        val normPower = power / 1000f
        // Colour bands come from raw power: 750 and up uses glow, 450 to 749 uses label, and
        // anything lower uses shadow.
        val guideColor = when {
            normPower >= 0.75f -> Palette.glowColor
            normPower >= 0.45f -> Palette.labelColor
            else -> Palette.shadowColor
        }

        val clampedPower = power.coerceIn(0, 1000) / 1000.0
        // Speed rises quadratically with power clamped to 0..1000. At 500 the factor is (650·0.25
        // + 350·0.5)/1000 = 0.3375 of maxStrikeSpeed, and at 1000 it is exactly 1.
        val strikeSpeed = (650L * clampedPower * clampedPower + 350L * clampedPower) / 1000.0 * RalsatraEngine.maxStrikeSpeed
        // Guide length is half the engine's stopping distance plus 40, capped at 620 board units.
        val customTravelDist = (RalsatraEngine.stopDistance(strikeSpeed).toFloat() * 0.5f + 40f).coerceAtMost(620f)

        val strikerRadius = BoardConstants.POCKET_EDGE / 65536f
        val pieceRadius = BoardConstants.corner_offset / 65536f
        var obstructionT = Float.MAX_VALUE
        var obstructionPieceIdx = -1

        // Find the first coin the striker would hit along the aim line
        if (snapshot != null) {
            // Slot 19 is left out so the striker never blocks itself, and coins with a
            // non-positive projection (behind the striker) are skipped.
            for (i in 0 until 19) {
                if (((snapshot.mask shr i) and 1) == 1) {
                    val pBaseIndex = i * 2
                    val pX = snapshot.coords[pBaseIndex] - x
                    val pY = snapshot.coords[pBaseIndex + 1] - y
                    val tParallel = pX * dirX + pY * dirY
                    if (tParallel <= 0f) continue
                    // Squared distance from the coin centre to the aim line. A hit needs it below
                    // the squared radii sum, and contact backs off along the line by sqrt(R² −
                    // d²). For example, projection 100, line distance 0 and radii sum 30 put
                    // contact at 70.
                    val distPerpSq = pX * pX + pY * pY - tParallel * tParallel
                    val radiiSumSq = (strikerRadius + pieceRadius) * (strikerRadius + pieceRadius)
                    if (distPerpSq >= radiiSumSq) continue
                    val distFromLineSq = radiiSumSq - distPerpSq
                    val tCollision = tParallel - sqrt(distFromLineSq)
                    if (tCollision < obstructionT) {
                        obstructionT = tCollision
                        obstructionPieceIdx = i
                    }
                }
            }
        }

        // Dots stop at whichever is nearer: the first contact or the travel distance.
        val clampedLimit = if (obstructionPieceIdx >= 0) min(obstructionT, customTravelDist) else customTravelDist
        PopupShapes.beginFilled(sr)

        var stepDistance = strikerRadius + 6f
        val dottedRadius = 2.6f * layout.scale

        // Dots start just outside the striker and are spaced 13 units apart.
        while (stepDistance < clampedLimit) {
            layout.toScreenCoords(tempPoint, x + dirX * stepDistance, y + dirY * stepDistance)
            sr.setColor(PopupShapes.withAlpha(Color.WHITE, 0.9f))
            sr.circle(tempPoint[0], tempPoint[1], dottedRadius, 10)
            stepDistance += 13f
        }

        val lineWidth = layout.unit

        // A ghost ring marks where the striker would touch the coin. A second dotted run then
        // leaves the coin along the centre-to-centre direction, 40 units long at zero power and
        // 180 at power 1000.
        if (obstructionPieceIdx >= 0 && obstructionT <= customTravelDist) {
            val ghostStrikerX = x + dirX * obstructionT
            val ghostStrikerY = y + dirY * obstructionT
            layout.toScreenCoords(tempPoint, ghostStrikerX, ghostStrikerY)
            PopupShapes.drawRing(sr, tempPoint[0], tempPoint[1], strikerRadius * layout.scale, lineWidth * 2.2f, Color.WHITE, 0.85f, 32)

            val targetPieceBaseIndex = obstructionPieceIdx * 2
            val targetX = snapshot!!.coords[targetPieceBaseIndex]
            val targetY = snapshot.coords[targetPieceBaseIndex + 1]

            val collisionVectorX = targetX - ghostStrikerX
            val collisionVectorY = targetY - ghostStrikerY
            // Floored at 0.01 so that coincident centres cannot divide by zero.
            val vectorLength = hypot(collisionVectorX, collisionVectorY).coerceAtLeast(0.01f)
            val redirectLength = 40f + 140f * normPower

            var redirectDrawDist = pieceRadius + 4f
            while (redirectDrawDist < pieceRadius + redirectLength) {
                layout.toScreenCoords(tempPoint, targetX + collisionVectorX / vectorLength * redirectDrawDist, targetY + collisionVectorY / vectorLength * redirectDrawDist)
                sr.setColor(PopupShapes.withAlpha(guideColor, 0.95f))
                sr.circle(tempPoint[0], tempPoint[1], dottedRadius * 0.9f, 10)
                redirectDrawDist += 11f
            }
        } else {
            // With no contact in range, a larger dot marks where the striker is expected to stop.
            layout.toScreenCoords(tempPoint, x + dirX * clampedLimit, y + dirY * clampedLimit)
            sr.setColor(PopupShapes.withAlpha(guideColor, 1f))
            sr.circle(tempPoint[0], tempPoint[1], 6f * layout.scale, 20)
        }

        layout.toScreenCoords(tempPoint, x, y)
        val radarRadius = (BoardConstants.POCKET_EDGE / 65536f + 9f) * layout.scale
        val totalRadarPoints = 40
        // Forty dots ring the striker. Power 500 lights 20 of them in the guide colour and leaves
        // the rest faint white.
        val litPointsCount = (totalRadarPoints * normPower).toInt()

        // Projects a point one unit behind the striker to get the screen angle opposite the aim,
        // so the lit arc starts behind the shot whatever the layout's axis orientation. Each dot
        // sits half a step past its slot.
        layout.toScreenCoords(secondaryPoint, x - dirX, y - dirY)
        val offsetAngle = atan2((secondaryPoint[1] - tempPoint[1]).toDouble(), (secondaryPoint[0] - tempPoint[0]).toDouble())

        for (i in 0 until totalRadarPoints) {
            val pointAngle = offsetAngle + ((i + 0.5) * (2.0 * PI) / totalRadarPoints)
            val pX = tempPoint[0] + (cos(pointAngle) * radarRadius).toFloat()
            val pY = tempPoint[1] + (sin(pointAngle) * radarRadius).toFloat()
            val pointColor = if (i < litPointsCount) PopupShapes.withAlpha(guideColor, 1f) else PopupShapes.withAlpha(Color.WHITE, 0.25f)
            sr.setColor(pointColor)
            sr.circle(pX, pY, 2.4f * lineWidth, 8)
        }
        // Pairs with PopupShapes.beginFilled above, so the renderer is ended on return.
        sr.end()
    }

    fun renderBoard(
        batch: SpriteBatch,
        snapshot: PieceSnapshot?,
        timeline: ImpactTimeline?,
        timeMs: Long,
        dt: Float,
        cameraX: Float,
        cameraY: Float
    ) {
        val coords = pieceCoords
        var mask: Int
        var scaledT = -1f

        // Timeline playback takes priority over the live snapshot once timeMs reaches its start.
        // scaledT is capped at frameCount, so the final state holds after the replay ends.
        if (timeline != null && timeMs >= timeline.startTimeMs) {
            scaledT = (timeMs - timeline.startTimeMs).toFloat().coerceAtMost(timeline.frameCount.toFloat())
            val positions = timeline.positions
            if (positions.isEmpty()) {
                mask = 0
            } else {
                // Replay time is rescaled by 600/1000 before searching frame times, so a scaledT
                // of 100 looks up frame time 60.
                val subIndex = scaledT.coerceAtLeast(0f) * 600 / 1000f
                var left = 0
                var right = positions.size - 1
                // Binary search for the last frame whose time is not after subIndex, or frame 0 if
                // there is none. With frames at 0, 10 and 20 and subIndex 15, mid 1 keeps left at
                // 1, then mid 2 drops right to 1, giving frame 1.
                while (left < right) {
                    val mid = (left + right + 1) / 2
                    if (positions[mid].timeMs <= subIndex) left = mid else right = mid - 1
                }
                if (left >= positions.size - 1) left = positions.size - 1
                val posBefore = positions[left]
                val posAfter = positions[minOf(left + 1, positions.size - 1)]
                val segmentSpan = posAfter.timeMs - posBefore.timeMs
                // Fraction between the two frames, clamped to 0..1 and set to 0 when both are the
                // same frame. Times 10 and 20 at subIndex 15 give 0.5.
                val interpT = if (segmentSpan <= 0) 0f else ((subIndex - posBefore.timeMs) / segmentSpan.toFloat()).coerceIn(0f, 1f)

                var tempMask = 0
                for (i in 0 until 20) {
                    val beforeVisible = ((posBefore.mask shr i) and 1) == 1
                    val afterVisible = ((posAfter.mask shr i) and 1) == 1
                    val bIdx = i * 2
                    val x0 = posBefore.coords[bIdx] / 65536f
                    val y0 = posBefore.coords[bIdx + 1] / 65536f
                    val startX: Float
                    val startY: Float
                    val endVisible: Boolean

                    // Only a coin visible in both frames is interpolated. Every other case holds
                    // the earlier frame's position and only decides visibility.
                    if (beforeVisible && afterVisible) {
                        startX = x0 + (posAfter.coords[bIdx] / 65536f - x0) * interpT
                        startY = y0 + (posAfter.coords[bIdx + 1] / 65536f - y0) * interpT
                        endVisible = true
                    } else if (!beforeVisible && !afterVisible) {
                        startX = x0
                        startY = y0
                        endVisible = false
                    } else if (beforeVisible) {
                        // A coin that disappears stays on the board until its pocketing starts
                        val impact = timeline.pieces.find { it.pieceIndex == i }
                        // Once replay time reaches the coin's hitTime, it is hidden here because
                        // the pocketing animation below draws it from then on.
                        if (impact != null && !(scaledT < impact.hitTime)) {
                            startX = x0
                            startY = y0
                            endVisible = false
                        } else {
                            startX = x0
                            startY = y0
                            endVisible = true
                        }
                    } else {
                        startX = x0
                        startY = y0
                        endVisible = false
                    }
                    coords[bIdx] = startX
                    coords[bIdx + 1] = startY
                    if (endVisible) tempMask = tempMask or (1 shl i)
                }
                mask = tempMask
            }
            // Clearing the smoothed striker forces a snap when live snapshots resume.
            smoothedX = Float.NaN
        } else if (snapshot != null) {
            System.arraycopy(snapshot.coords, 0, coords, 0, coords.size)
            val targetX = snapshot.coords[38]
            val targetY = snapshot.coords[39]

            // Snaps instead of easing on the first frame or when the target jumps more than 300
            // units.
            if (smoothedX.isNaN() || hypot((targetX - smoothedX).toDouble(), (targetY - smoothedY).toDouble()).toFloat() > 300f) {
                smoothedX = targetX
                smoothedY = targetY
            }

            // Frame-rate independent blend weight: about 0.31 at dt = 1/60, approaching 1 for long
            // frames.
            val smoothingAlpha = 1f - exp(-dt * 22f)
            smoothedX = ComposerHelpers.mixValue(targetX, smoothedX, smoothingAlpha, smoothedX)
            smoothedY = ComposerHelpers.mixValue(targetY, smoothedY, smoothingAlpha, smoothedY)

            // Only the striker gets the camera offset; the other coins stay at their snapshot
            // positions.
            coords[38] = smoothedX + cameraX
            coords[39] = smoothedY + cameraY
            mask = snapshot.mask
        } else return

        val layout = layout
        // The batch is begun only after positions are resolved, so the early return above leaves
        // it untouched.
        batch.begin()
        val shadow = shadowTexture
        // Shadows go first so that every piece draws over them, offset right and down by amounts
        // scaled to the layout.
        if (shadow != null) {
            batch.setColor(0.12f, 0.05f, 0.02f, 0.32f)
            for (i in 0 until 20) {
                if (((mask shr i) and 1) == 1) {
                    val baseSize = if (i == 19) BoardConstants.POCKET_EDGE else BoardConstants.corner_offset
                    val shadowScale = baseSize / 65536f * 1.12f * layout.scale
                    val pieceIndex2 = i * 2
                    layout.toScreenCoords(tempPoint, coords[pieceIndex2], coords[pieceIndex2 + 1])
                    batch.draw(shadow, tempPoint[0] - shadowScale + 1.6f * layout.scale, tempPoint[1] - shadowScale - 2.2f * layout.scale, shadowScale * 2f, shadowScale * 2f)
                }
            }
        }

        batch.setColor(1f, 1f, 1f, 1f)

        for (i in 0 until 20) {
            if (((mask shr i) and 1) == 1) {
                val pIdx = i * 2
                val pX = coords[pIdx]
                val pY = coords[pIdx + 1]
                var drawScale = 1f

                val lastHit = pieceHitTimes[i]
                // Within 160 ms of a hit, the scale goes through mixValue with a sine pulse that
                // peaks halfway: elapsed 80 with wobble 1 gives a weight of 0.09.
                if (lastHit != 0L) {
                    val elapsed = (timeMs - lastHit).toFloat()
                    if (elapsed <= 160f) {
                        val tScale = elapsed / 160f
                        val wobbleIntensity = pieceWobble[i]
                        drawScale = ComposerHelpers.mixValue(1f, tScale, wobbleIntensity * 0.09f * sin(PI.toFloat() * tScale), 1f)
                    }
                }
                drawPiece(batch, i, pX, pY, drawScale, 1f)
            }
        }

        // Pocketing plays for 260 units of replay time from each hitTime, easing with 3t² − 2t³
        // towards the corner given by cornerIndex. At t = 0.5 the ease is 0.5, the scale 0.7 and
        // the alpha 0.75. It runs even when the timeline has no frames.
        if (timeline != null && scaledT >= 0f) {
            for (impact in timeline.pieces) {
                val elapsedSinceHit = scaledT - impact.hitTime
                if (elapsedSinceHit < 0f || elapsedSinceHit > 260f) continue
                val tAnimate = elapsedSinceHit / 260f
                val easeAnim = (3f - 2f * tAnimate) * tAnimate * tAnimate
                val destX = BoardConstants.cornerX[impact.cornerIndex] / 65536f
                val destY = BoardConstants.cornerY[impact.cornerIndex] / 65536f
                val animatedX = ComposerHelpers.mixValue(destX, impact.startX, easeAnim, impact.startX)
                val animatedY = ComposerHelpers.mixValue(destY, impact.startY, easeAnim, impact.startY)
                val animatedScale = 1f - 0.6f * easeAnim
                val animatedAlpha = 1f - easeAnim * easeAnim
                drawPiece(batch, impact.pieceIndex, animatedX, animatedY, animatedScale, animatedAlpha)
            }
        }

        // Resets the tint so later draws with this batch do not inherit the last piece's alpha.
        batch.setColor(1f, 1f, 1f, 1f)
        batch.end()
    }
}
