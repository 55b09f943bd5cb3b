package chess

/**
 * Precomputed target squares for Board (square = rank * 8 + file, a1 = 0).
 */
object AttackTables {
    /** Squares a pawn of each color (0 white, 1 black) attacks from a square. */
    val pawnAttacks: Array<Array<IntArray>>
    val knightMoves: Array<IntArray>
    val kingMoves: Array<IntArray>
    /**
     * Sliding rays [direction][square], nearest square first. Directions 0-3 are orthogonal
     * (north, south, east, west), 4-7 diagonal (north-east, north-west, south-east, south-west).
     */
    val rays: Array<Array<IntArray>>
    /**
     * ANDed with the castling rights (1 K, 2 Q, 4 k, 8 q) for both squares of a move: a king or
     * rook leaving its home square, or a rook captured on it, clears the rights it belongs to.
     */
    val castlingMask = IntArray(64) { 15 }

    private fun targets(square: Int, steps: Array<IntArray>): IntArray {
        val file = square and 7
        val rank = square shr 3
        val result = ArrayList<Int>()
        for ((df, dr) in steps) {
            val f = file + df
            val r = rank + dr
            if (f in 0..7 && r in 0..7) result.add(r * 8 + f)
        }
        return result.toIntArray()
    }

    init {
        val knightSteps = arrayOf(
            intArrayOf(1, 2), intArrayOf(2, 1), intArrayOf(2, -1), intArrayOf(1, -2),
            intArrayOf(-1, -2), intArrayOf(-2, -1), intArrayOf(-2, 1), intArrayOf(-1, 2)
        )
        val kingSteps = arrayOf(
            intArrayOf(0, 1), intArrayOf(0, -1), intArrayOf(1, 0), intArrayOf(-1, 0),
            intArrayOf(1, 1), intArrayOf(-1, 1), intArrayOf(1, -1), intArrayOf(-1, -1)
        )
        knightMoves = Array(64) { targets(it, knightSteps) }
        kingMoves = Array(64) { targets(it, kingSteps) }
        pawnAttacks = arrayOf(
            Array(64) { targets(it, arrayOf(intArrayOf(-1, 1), intArrayOf(1, 1))) },
            Array(64) { targets(it, arrayOf(intArrayOf(-1, -1), intArrayOf(1, -1))) }
        )
        // The king steps double as the eight ray directions, in the same order.
        rays = Array(8) { direction ->
            val (df, dr) = kingSteps[direction]
            Array(64) { square ->
                val result = ArrayList<Int>()
                var f = (square and 7) + df
                var r = (square shr 3) + dr
                while (f in 0..7 && r in 0..7) {
                    result.add(r * 8 + f)
                    f += df
                    r += dr
                }
                result.toIntArray()
            }
        }

        castlingMask[0] = 13   // a1: white queenside
        castlingMask[4] = 12   // e1: both white rights
        castlingMask[7] = 14   // h1: white kingside
        castlingMask[56] = 7   // a8: black queenside
        castlingMask[60] = 3   // e8: both black rights
        castlingMask[63] = 11  // h8: black kingside
    }
}
