package app.ralsatra

/**
 * All values are in pixels and are fixed at construction for the given width, height and reserved
 * bottom space.
 */
class BoardLayout(
    width: Float,
    height: Float,
    bottomReserved: Float,
    val view: Side,
    val flipped: Boolean,
) {
    /**
     * Sizes scale from a 390-wide reference; a width of 1080 gives a unit of about 2.77.
     */
    val unit = width / 390f

    /** Side of the square board, fitted into the height left above the controls. */
    val boardSize: Float =
        maxOf(0f, minOf(width - unit * 10f, (height - (bottomReserved + unit * 190f) - unit * 150f) * 812f / 820f))
    /** Board plus frame size. */
    val frameSize: Float = boardSize * 820f / 812f
    /**
     * Pixels per board unit; the 740-unit play area and the 36-unit inset are multiplied by it.
     */
    val scale: Float = boardSize / 812f
    val marginX: Float = (width - boardSize) / 2f

    /** Frame top. The frame is raised by 42% of any spare height. */
    val frameY: Float
    /** Origin of the play area inside the frame: its left edge and its bottom edge. */
    val originX: Float
    val originY: Float

    init {
        val centeredFrameTop = height - (bottomReserved + unit * 190f)
        // Clamped at zero, so a frame that does not fit is never raised. Spare height of 100 px
        // lifts it 42 px.
        val freeFrame = maxOf(0f, centeredFrameTop - unit * 150f - frameSize)
        val frameBottom = centeredFrameTop - freeFrame * 0.42f
        frameY = frameBottom - frameSize
        originX = marginX + 36f * scale
        originY = frameBottom - 36f * scale
    }

    /** Side of the 740-unit play area inside this frame. */
    val playAreaSize: Float = 740f * scale
    /**
     * The slider track runs from 35% of the play area to 98%, or to 62% when flipped.
     */
    val startX: Float get() = originX + playAreaSize * 0.35f
    val endX: Float get() = originX + playAreaSize * if (flipped) 0.62f else 0.98f
    val aboveFrameY: Float get() = frameY - unit * 34f

    // The members as the screen and the renderer call them.
    val side: Side get() = view
    val topEdge: Float get() = aboveFrameY
    fun getPercent(pixel: Float): Int = toPercent(pixel)
    /** The inner playing square: its left edge, its top edge and its side. */
    val innerX: Float get() = originX
    val innerTop: Float get() = originY + playAreaSize
    val innerSize: Float get() = playAreaSize
    /**
     * Clamped to 0..10000 and reversed for TOP and RIGHT; at startX this gives 0, or 10000 on
     * those sides.
     */
    fun toPercent(pixel: Float): Int =
        Math.round(((pixel - startX) / (endX - startX)).coerceIn(0f, 1f) * 10000).let {
            if (view == Side.TOP || view == Side.RIGHT) 10000 - it else it
        }

    private val rotation = when (view) {
        Side.BOTTOM -> 0
        Side.RIGHT -> 90
        Side.TOP -> 180
        Side.LEFT -> 270
    }

    /** Canonical (bottom-player) 740-unit coordinates from this panel's frame. */
    fun toBoardCoords(out: FloatArray, screenX: Float, screenY: Float) {
        // Screen y grows downward, so it is inverted; centering on 370 makes the rotation turn
        // about the board centre.
        val lx = (screenX - originX) / scale - 370f
        val ly = (originY - screenY) / scale - 370f
        val (rx, ry) = when (rotation) {
            90 -> ly to -lx
            180 -> -lx to -ly
            270 -> -ly to lx
            else -> lx to ly
        }
        out[0] = rx + 370f
        out[1] = ry + 370f
    }

    /** Canonical 740-unit board coordinates -> this panel's frame. */
    fun toScreenCoords(out: FloatArray, canvasX: Float, canvasY: Float) {
        // This is the inverse rotation of toBoardCoords. At 90 degrees, board point (380, 370)
        // maps to screen coordinates that toBoardCoords turns back into (380, 370).
        val cx = canvasX - 370f
        val cy = canvasY - 370f
        val (rx, ry) = when (rotation) {
            90 -> -cy to cx
            180 -> -cx to -cy
            270 -> cy to -cx
            else -> cx to cy
        }
        out[0] = originX + (rx + 370f) * scale
        out[1] = originY - (ry + 370f) * scale
    }
}
