/*
 * Draws a snakes-and-ladders board each frame through a single render call. That call alternates
 * between a ShapeRenderer and a SpriteBatch, ending one before starting the other. It draws the
 * backdrop, the framed panel and its shadow, 100 rounded tiles, a home glyph, an optional texture
 * overlay and the square numbers, then ladders and finally snakes on top. Layout comes from the
 * mutable origin, width, cellSize, scale and pointer fields, which must be set before render.
 * cellCenter maps a square to pixel coordinates, and edgeGeometry, pointAlongPath and radiusAt
 * build on it to place ladder rails and the wavy, tapered snake bodies.
 */
package app.game.screen

import app.dispatch.Assets
import app.dispatch.FontSize
import app.dispatch.TextRenderer
import app.render.GradientTexture
import app.ui.BorderColors
import app.ui.Palette
import app.ui.ThemeBackground
import app.ui.beginFilled
import app.ui.draw
import app.ui.drawHomeIcon
import app.ui.drawLayeredRoundRectWithDefaults
import app.ui.withAlpha
import shapes.fillRoundRect
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.glutils.ShapeRenderer
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class BoardRenderer(
    val assets: Assets,
    val textRenderer: TextRenderer,
    val background: ThemeBackground,
) {
    /**
     * Bottom-left corner of the board; tiles, labels and cellCenter all offset squares from here.
     */
    var originX = 0f
    var originY = 0f
    var width = 0f
    /**
     * Side of one square; rails, rungs, labels and snake sizes are all fractions of it.
     */
    var cellSize = 0f
    /**
     * Drives the frame border (0.32·scale) and the tile inset, corner and shadow offset, which are
     * multiples of scale/28.
     */
    var scale = 0f
    var pointerX = 0f
    var pointerY = 0f
    var elapsed = 0f
    val board = Board.classic

    val boardTextures = GradientTexture()

    /**
     * Caches the labels for squares 1 to 100, so drawing numbers allocates no new strings after
     * the first frame.
     */
    val labelCache = HashMap<Int, String>()
    /**
     * pointAlongPath writes the start square's centre into scratch while building its result in
     * tmpOut, so the two must stay separate arrays.
     */
    val tmpOut = FloatArray(2)
    val scratch = FloatArray(2)

    // Scratch colors reused for every snake.
    val fillColor = Color()
    val strokeColor = Color()

    // One effect slot per seat, starting idle.
    val seats = Array(4) {
        SeatEffect().apply {
            square = -1
            kind = EffectKind.NONE
            startTime = -10f
        }
    }
    var selected = -1
    val tmpA = FloatArray(2)
    val tmpB = FloatArray(4)
    val tmpC = FloatArray(4)
    val tmpD = FloatArray(4)

    fun render(sr: ShapeRenderer, batch: SpriteBatch) {
        elapsed += Gdx.graphics.deltaTime
        val centerX = originX + width / 2f
        val centerY = originY + width / 2f
        // The backdrop is rebuilt every frame from the pointer and the board centre before it is
        // drawn.
        background.rebuild(pointerX.toInt(), pointerY.toInt(), centerX, centerY)

        // Backdrop behind the board.
        batch.begin()
        background.draw(batch, pointerX, pointerY)
        batch.end()

        // Frame metrics scale with pointerX relative to 390: a pointerX of 390 gives s = 1, and
        // 195 gives 0.5.
        val s = pointerX / 390f

        // -- Board shadow and frame. --
        val border = scale * 0.32f
        val framePad = Palette.paddingMedium * 1.5f * s
        val frameX = originX - border
        val frameY = originY - border
        val frameW = border * 2 + width

        val radius = Palette.fontSizeMedium * s
        val frameR = Palette.cornerRadius * s

        fun panelPath(x: Float, y: Float, w: Float, h: Float, r: Float) {
            fillRoundRect(sr, x, y, w, h, r)
        }
        beginFilled(sr)

        // Soft drop shadow: concentric low-alpha rounded rects growing out/down.
        for (i in 4 downTo 1) {
            val spread = i * 3.5f * s
            sr.setColor(withAlpha(BorderColors.pressed, 0.08f))
            panelPath(
                frameX - framePad - spread, frameY - framePad - frameR - spread - 4f * s,
                frameW + (framePad + spread) * 2,
                frameW + (framePad + spread) * 2,
                radius + framePad + spread,
            )
        }
        sr.drawLayeredRoundRectWithDefaults(
            frameX,
            frameY,
            frameW,
            frameW,
            radius,
            BorderColors.outline,
            BorderColors.hover,
            frameR,
            BorderColors.divider,
            framePad
        )
        // A focus-coloured plate covered by an outline-coloured one leaves a rim inset1 wide on
        // the left and top and half that on the right and bottom.
        sr.setColor(BorderColors.focus)
        val inset1 = 1.2f * s
        fillRoundRect(sr, frameX, frameY, frameW, frameW, radius)
        sr.setColor(BorderColors.outline)
        val inset2 = inset1 * 1.5f
        fillRoundRect(
            sr, frameX + inset1, frameY + inset1 * 0.5f, frameW - inset2, frameW - inset2, radius - inset1
        )

        sr.end()
        beginFilled(sr)

        // -- Cells. --
        val tile = 1.5f * scale / 28f
        val tileR = 6f * scale / 28f
        val accent = 2f * scale / 28f
        val inner = cellSize - tile * 2

        run {
            var sq = 1
            while (sq <= 100) {
                val col = Board.squareToColumn(sq)
                // Rows hold ten squares each, counted from the bottom: square 37 is in row 3, and
                // Board.squareToColumn supplies the column.
                val row = (sq - 1) / 10
                val cx = originX + col * cellSize + tile
                val cy = originY + row * cellSize + tile

                // Recessed shadow offset toward the lower-right...
                sr.setColor(BorderColors.disabled)
                fillRoundRect(sr, cx + accent, cy - accent, inner, inner, tileR)
                // ...then the tile itself.
                sr.setColor(
                    when {
                        // Squares 100 and 1 get their own colours; the rest alternate by the
                        // parity of column plus row, giving a checkerboard.
                        sq == 100 -> Palette.labelColor
                        sq == 1 -> Palette.subtitleColor
                        (col + row) % 2 == 0 -> Palette.warningColor
                        else -> Palette.fallbackColor
                    }
                )
                fillRoundRect(sr, cx, cy, inner, inner, tileR)
                sq++
            }
        }

        // Home glyph on square 100.
        val home = FloatArray(2)
        cellCenter(100, home)
        sr.drawHomeIcon(
            home[0],
            home[1] - cellSize * 0.06f,
            cellSize * 0.42f,
            Palette.captionColor,
            animAlpha = 1f
        )

        // The shape renderer is ended here because the sprite batch begins next, and libGDX allows
        // only one of them active at a time.
        sr.end()

        // -- Board texture overlay, once it exists. --
        boardTextures.texture?.let { texture ->
            Gdx.gl.glEnable(GL20.GL_BLEND)
            batch.begin()
            batch.setColor(1f, 1f, 1f, 1f)
            batch.draw(texture, originX, originY, width, width)
            batch.end()
        }

        // -- Square numbers. --
        batch.begin()
        var sq = 1
        while (sq <= 100) {
            // Labels sit in the upper-left part of each cell, 0.27 of a cell from the left edge
            // and 0.75 up from the bottom.
            val lx = originX + Board.squareToColumn(sq) * cellSize
            val ly = originY + ((sq - 1) / 10) * cellSize
            val color = if (sq == 100) Palette.errorColor else Palette.pieceYellowColor
            textRenderer.drawCentered(
                batch,
                labelCache.getOrPut(sq) { sq.toString() },
                lx + cellSize * 0.27f,
                ly + cellSize * 0.75f,
                FontSize.SMALL,
                color
            )
            sq++
        }
        batch.end()

        val ladders = board.ladders

        // Ladders: a drop shadow under both rails first.
        for (ladder in ladders) {
            // geo = x, y, ex, ey, px, py, length
            val geo = edgeGeometry(ladder)
            val distancePx = 0.07f * cellSize
            val itemWidth = cellSize * 0.13f
            beginFilled(sr)
            sr.setColor(withAlpha(BorderColors.pressed, 0.22f))
            // Each rail shadow is the rail shifted 0.07 of a cell right and down, drawn 0.13 of a
            // cell thick.
            sr.rectLine(geo[0] + geo[4] + distancePx, geo[1] + geo[5] - distancePx, geo[2] + geo[4] + distancePx, geo[3] + geo[5] - distancePx, itemWidth)
            sr.rectLine(geo[0] - geo[4] + distancePx, geo[1] - geo[5] - distancePx, geo[2] - geo[4] + distancePx, geo[3] - geo[5] - distancePx, itemWidth)
            sr.end()
        }
        // Then rungs, rails, gloss and end caps.
        for (ladder in ladders) {
            // geo = x, y, ex, ey, px, py, length
            val geo = edgeGeometry(ladder)
            val sidePadding = 0.1f * cellSize
            val frameH = 0.075f * cellSize
            val uiAlpha = 0.035f * cellSize
            // Rung count is roughly one per 0.36 cells of length, with at least two; a ladder 3
            // cells long gets 8 rungs.
            val itemHeight =
                maxOf(2, (geo[6] / (cellSize * 0.36f)).toInt())

            beginFilled(sr)

            // Rungs: a wider outline pass, then the fill.
            for (rail in 0..1) {
                // Pass 0 draws the rungs wider (frameH + uiAlpha) in captionColor, and pass 1
                // redraws them at frameH in titleColor, leaving a dark edge.
                sr.setColor(if (rail == 0) Palette.captionColor else Palette.titleColor)
                val railW = if (rail == 0) frameH + uiAlpha else frameH
                for (rung in 1..itemHeight) {
                    // Dividing by count + 1 spaces the rungs evenly and keeps them off both ends;
                    // with 8 rungs the first sits at t = 1/9.
                    val t = rung / (itemHeight + 1f)
                    val rungX = (geo[2] - geo[0]) * t + geo[0]
                    val rungY = (geo[3] - geo[1]) * t + geo[1]
                    sr.rectLine(
                        rungX - geo[4],
                        rungY - geo[5],
                        rungX + geo[4],
                        rungY + geo[5],
                        railW
                    )
                }
            }

            // Full-length side rails: outline, then fill.
            sr.setColor(Palette.captionColor)
            // Rails run between the two square centres, offset by ±(px, py), which is 0.19 of a
            // cell to each side.
            sr.rectLine(geo[0] + geo[4], geo[1] + geo[5], geo[2] + geo[4], geo[3] + geo[5], sidePadding + uiAlpha)
            sr.rectLine(geo[0] - geo[4], geo[1] - geo[5], geo[2] - geo[4], geo[3] - geo[5], sidePadding + uiAlpha)
            sr.setColor(Palette.pieceCyan)
            sr.rectLine(geo[0] + geo[4], geo[1] + geo[5], geo[2] + geo[4], geo[3] + geo[5], sidePadding)
            sr.rectLine(geo[0] - geo[4], geo[1] - geo[5], geo[2] - geo[4], geo[3] - geo[5], sidePadding)

            // Gloss stripes + end caps.
            sr.setColor(withAlpha(Palette.warningColor, 0.45f))
            // Factors 1.12 and 0.88 both shift the stripes 0.12·(px, py) toward the same side, so
            // each stripe sits off-centre on its rail.
            sr.rectLine(
                geo[0] + geo[4] * 1.12f,
                geo[1] + geo[5] * 1.12f,
                geo[2] + geo[4] * 1.12f,
                geo[3] + geo[5] * 1.12f,
                sidePadding * 0.25f
            )
            sr.rectLine(
                geo[0] - geo[4] * 0.88f,
                geo[1] - geo[5] * 0.88f,
                geo[2] - geo[4] * 0.88f,
                geo[3] - geo[5] * 0.88f,
                sidePadding * 0.25f
            )
            sr.setColor(Palette.captionColor)
            // End caps are placed only at the from end of each rail.
            sr.circle(geo[0] + geo[4], geo[1] + geo[5], sidePadding * 0.62f, 12)
            sr.circle(geo[0] - geo[4], geo[1] - geo[5], sidePadding * 0.62f, 12)
            sr.end()
        }

        // Snakes: a tapered body that waves along the line between its squares,
        // with a head (eyes, tongue) at the `from` square.

        for ((i, snake) in board.snakes.withIndex()) {
            // Colours cycle by snake index, so index 8 reuses the first colour.
            val palette = arrayOf(
                Palette.start,
                Palette.primaryAction,
                Palette.secondaryAction,
                Palette.pieceRedColor,
                Palette.suggestedAction,
                Palette.pieceTeal,
                Palette.pieceOrange,
                Palette.pieceCyan
            )
            val mainColor = palette[i % palette.size]
            // The outline colour is the main colour darkened to 62%, and the highlight is the main
            // colour moved 45% toward warningColor.
            fillColor.set(mainColor).mul(0.62f, 0.62f, 0.62f, 1f)
            strokeColor.set(mainColor).lerp(Palette.warningColor, 0.45f)
            val head = FloatArray(2)
            cellCenter(snake.from, head)
            val tail = FloatArray(2)
            cellCenter(snake.to, tail)
            val len = sqrt((tail[0] - head[0]).pow(2) + (tail[1] - head[1]).pow(2))
            // Samples run at about 22 circles per cell of length, with at least 40; a snake 3
            // cells long gets 66 segments, or 67 circles per pass.
            val segments = maxOf(40, (len / cellSize * 22f).toInt())

            // Drop shadow, offset down-right.
            beginFilled(sr)
            sr.setColor(withAlpha(BorderColors.pressed, 0.22f))
            val shadow = cellSize * 0.07f
            // Every pass samples the same t values, so the shadow, outline, body and highlight
            // circles line up; the overlapping circles form the body.
            run {
                var i = 0
                while (i <= segments) {
                    val t = i.toFloat() / segments
                    pointAlongPath(snake, t, tmpOut)
                    sr.circle(tmpOut[0] + shadow, tmpOut[1] - shadow, radiusAt(t), 14)
                    i++
                }
            }

            // Darker outline.
            sr.setColor(fillColor)
            run {
                var i = 0
                while (i <= segments) {
                    val t = i.toFloat() / segments
                    pointAlongPath(snake, t, tmpOut)
                    sr.circle(
                        tmpOut[0],
                        tmpOut[1],
                        radiusAt(t) + cellSize * 0.03f,
                        14
                    )
                    i++
                }
            }

            // Main body.
            sr.setColor(mainColor)
            run {
                var i = 0
                while (i <= segments) {
                    val t = i.toFloat() / segments
                    pointAlongPath(snake, t, tmpOut)
                    sr.circle(tmpOut[0], tmpOut[1], radiusAt(t), 14)
                    i++
                }
            }

            // Dorsal highlight stripe.
            sr.setColor(strokeColor)
            run {
                var i = 0
                while (i <= segments) {
                    val t = i.toFloat() / segments
                    pointAlongPath(snake, t, tmpOut)
                    val r = radiusAt(t)
                    sr.circle(tmpOut[0] - r * 0.25f, tmpOut[1] + r * 0.25f, r * 0.38f, 10)
                    i++
                }
            }

            // Belly scales.
            sr.setColor(fillColor)
            // Scales are sparser than the body samples, skip t = 0 and stop after t passes 0.9; 66
            // segments give 9 dashes, placed at t = 1/9 through 8/9.
            val dashes = maxOf(4, segments / 7)
            run {
                var i = 1
                while (i < dashes) {
                    val t = i.toFloat() / dashes
                    if (t > 0.9f) break
                    pointAlongPath(snake, t, tmpOut)
                    sr.circle(tmpOut[0], tmpOut[1], radiusAt(t) * 0.36f, 10)
                    i++
                }
            }

            // Head at the `from` square.
            val ixBase = FloatArray(2)
            cellCenter(snake.from, ixBase)
            run {
                // The snout points from just along the body toward the square,
                // away from the body.
                pointAlongPath(snake, 0.06f, tmpOut)
                var ux = ixBase[0] - tmpOut[0]
                var uy = ixBase[1] - tmpOut[1]
                // The length is clamped so it cannot be zero when normalising; (nx, ny) is the
                // direction turned 90° counter-clockwise.
                val ul = sqrt(ux * ux + uy * uy).coerceAtLeast(0.001f)
                ux /= ul
                uy /= ul
                val nx = -uy
                val ny = ux
                // Head half-size is 1.35 times the head radius of 0.17·cellSize, about 0.23 of a
                // cell.
                val hs = radiusAt(0f) * 1.35f
                val hx = ixBase[0]
                val hy = ixBase[1]

                // Forked tongue.
                sr.setColor(Palette.glowColor)
                // The tongue runs from 0.9·hs to 1.75·hs ahead of the head centre, and each fork
                // leaves at 45°; it is drawn before the head so the head covers its root.
                sr.rectLine(
                    hx + ux * hs * 0.9f,
                    hy + uy * hs * 0.9f,
                    hx + ux * hs * 1.75f,
                    hy + uy * hs * 1.75f,
                    hs * 0.14f
                )
                sr.rectLine(
                    hx + ux * hs * 1.75f,
                    hy + uy * hs * 1.75f,
                    hx + ux * hs * 1.75f + (ux + nx) * hs * 0.35f,
                    hy + uy * hs * 1.75f + (uy + ny) * hs * 0.35f,
                    hs * 0.12f
                )
                sr.rectLine(
                    hx + ux * hs * 1.75f,
                    hy + uy * hs * 1.75f,
                    hx + ux * hs * 1.75f + (ux - nx) * hs * 0.35f,
                    hy + uy * hs * 1.75f + (uy - ny) * hs * 0.35f,
                    hs * 0.12f
                )

                // Head: a flattened oval so it reads as a snout, not a ball.
                sr.setColor(fillColor)
                // libGDX ellipses take a lower-left corner and a size and rotate about their
                // centre, so both ovals stay centred on (hx, hy) at the snout angle; the darker
                // one is slightly larger to form a rim.
                sr.ellipse(
                    hx - hs * 1.08f,
                    hy - hs * 0.9f,
                    hs * 2.16f,
                    hs * 1.8f,
                    atan2(uy, ux) * 180f / PI.toFloat(),
                    20
                )
                sr.setColor(mainColor)
                sr.ellipse(
                    hx - hs * 1.0f,
                    hy - hs * 0.82f,
                    hs * 2.0f,
                    hs * 1.64f,
                    atan2(uy, ux) * 180f / PI.toFloat(),
                    20
                )

                // Eyes flanking the snout.
                for (sign in intArrayOf(-1, 1)) {
                    val side = sign.toFloat()
                    // Eyes sit 0.28·hs forward and 0.46·hs to each side, and the pupils are
                    // shifted a further 0.08·hs forward.
                    val ex = hx + ux * hs * 0.28f + nx * hs * 0.46f * side
                    val ey = hy + uy * hs * 0.28f + ny * hs * 0.46f * side
                    sr.setColor(Palette.warningColor)
                    sr.circle(ex, ey, hs * 0.3f, 12)
                    sr.setColor(Palette.errorColor)
                    sr.circle(ex + ux * hs * 0.08f, ey + uy * hs * 0.08f, hs * 0.15f, 10)
                }
            }

            sr.end()
        }
    }

    /**
     * Returns a new array on each call. For squares two cells apart horizontally, the rail offset
     * is (0, 0.19·cellSize).
     */
    fun edgeGeometry(jump: Jump): FloatArray {
        // (x, y, ex, ey, px, py) and the segment length.
        val from = FloatArray(2)
        cellCenter(jump.from, from)
        val to = FloatArray(2)
        cellCenter(jump.to, to)
        val dx = to[0] - from[0]
        val dy = to[1] - from[1]
        val len = sqrt(dx * dx + dy * dy)
        val px = -dy / len * cellSize * 0.19f
        val py = dx / len * cellSize * 0.19f
        return floatArrayOf(from[0], from[1], to[0], to[1], px, py, len)
    }

    /**
     * Returns the point at fraction t along the from-to line, pushed sideways by a wave. out holds
     * the to-centre until the last two assignments, and scratch holds the from-centre, so out must
     * not be scratch.
     */
    fun pointAlongPath(jump: Jump, t: Float, out: FloatArray) {
        cellCenter(jump.from, scratch)
        val x = scratch[0]
        val y = scratch[1]
        cellCenter(jump.to, out)
        val ex = out[0]
        val ey = out[1]
        val dx = ex - x
        val dy = ey - y
        // The length is clamped to 1, so equal from and to squares do not divide by zero.
        val len = sqrt(dx * dx + dy * dy).coerceAtLeast(1f)
        // Unit normal to the segment; the body waves along it.
        val px = -dy / len
        val py = dx / len
        // The wave has a whole number of half-waves, at least 2; a snake 5 cells long gets 4. The
        // sin(πt)^0.7 envelope is zero at both ends, so the path starts and ends on the square
        // centres and swells by up to 0.36 of a cell in the middle.
        val loops = maxOf(2f, (len / (cellSize * 1.25f)).toInt().toFloat())
        val bow = cellSize * 0.36f *
            sin(t * PI.toFloat()).coerceAtLeast(0f).toDouble().pow(0.7).toFloat() *
            sin(t * PI.toFloat() * loops)
        out[0] = x + dx * t + px * bow
        out[1] = y + dy * t + py * bow
    }

    /**
     * t = 0 gives 0.17·cellSize, t = 0.5 gives 0.1075·cellSize and t = 1 gives 0.045·cellSize.
     */
    fun radiusAt(t: Float): Float {
        // Tapers from the head (t = 0) to the tail (t = 1).
        return (t * 0.045f + (1f - t) * 0.17f) * cellSize
    }

    fun cellCenter(square: Int, out: FloatArray) {
        // Out-of-range squares are clamped, so 0 maps to square 1 and 105 to square 100; square 37
        // has its centre at y = originY + 3.5·cellSize.
        val clamped = square.coerceIn(1, 100)
        out[0] = originX + (Board.squareToColumn(clamped) + 0.5f) * cellSize
        out[1] = originY + ((clamped - 1) / 10 + 0.5f) * cellSize
    }

    companion object {
        @JvmStatic
        fun easeInOut(t: Float): Float {
            if (t < 0.5f) {
                return 2f * t * t
            }
            return 1f - (-2f * t + 2f).toDouble().pow(2.0).toFloat() / 2f
        }
    }
}
