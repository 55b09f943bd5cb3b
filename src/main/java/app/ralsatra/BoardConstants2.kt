/*
 * Holds the board geometry in 65536-scaled fixed-point units, with lookup helpers used by the AI
 * and play code: pocket centres, row positions, a distance-based duration, per-side offsets and
 * colour rules for sides and piece indices.
 */
package app.ralsatra

/**
 * Fixed-point ralsatra board constants; coordinates are scaled by 65536.
 */
object BoardConstants2 {
    /** Play surface edge length. */
    val boardSize: Long = 48496640L
    val halfBoardSize = boardSize / 2

    val cornerOffset: Long = 1114112L
    val pocketEdge: Long = 1507328L
    val pocketCenter: Long = 1572864L

    /**
     * Entries pair index-wise with cornerY to give the four pocket centres, each inset by
     * pocketCenter from two edges: 0 near both origins, 1 far in x, 2 far in y, 3 far in both.
     */
    val cornerX =
        longArrayOf(pocketCenter, boardSize - pocketCenter, pocketCenter, boardSize - pocketCenter)
    val cornerY =
        longArrayOf(pocketCenter, pocketCenter, boardSize - pocketCenter, boardSize - pocketCenter)

    val baselineY: Long = 7733248L
    val strikerRow: Long = 9830400L
    val boardTop = boardSize - strikerRow
    val lineOffset: Long = 2 * cornerOffset + 32768L

    val pocketRadius: Long = 491520L
    val ringRadius: Long = 109L
    val maxDistance: Long = 273066L

    /**
     * Grows linearly from 600 at distance 0 to 750 at maxDistance and stays 750 beyond it; for l =
     * 136533, 600 + 136533 * 150 / 273066 = 675.
     */
    fun durationFor(l: Long): Long =
        if (l >=
            maxDistance
        ) {
            750
        } else {
            600L +
                l * 150L / maxDistance
        }

    fun baseOffset(side: Side): Int =
        when (side) {
            Side.BOTTOM -> 49152

            Side.RIGHT -> 32768

            Side.TOP -> 16384

            Side.LEFT -> 0
        }

    fun addSegment(
        listA: ArrayList<LongArray>,
        listB: ArrayList<LongArray>,
        toA: Boolean,
        offsetX: Long,
        offsetY: Long,
    ) {
        (if (!toA) listB else listA).add(
            longArrayOf(
                offsetX +
                    halfBoardSize,
                halfBoardSize +
                    offsetY,
            ),
        )
    }

    fun colorOfSide(side: Int): Color =
        if (side == 0) Color.WHITE else Color.BLACK

    /**
     * Negative indices also fall into the WHITE branch.
     */
    fun colorOfPiece(index: Int): Color =
        when {
            index == 0 -> Color.QUEEN
            index <= 9 -> Color.WHITE
            else -> Color.BLACK
        }
}
