/*
 * Immutable snapshot of a Ralsatra match; its only logic counts pocketed pieces per side, which
 * toString also reports.
 */
package app.ralsatra

class RalsatraState(
    val moveCount: Int,
    val pocketedAt: LongArray,
    val pieceTimes: LongArray,
    val occupied: BooleanArray,
    val seat: Int,
    val queenStatus: CoinStatus,
    val pieceLimit: Int,
    val winner: Int,
    val shot: Int,
) {
    /** Pieces of the given side's color already pocketed (indices 1..18; occupied marks a pocketed piece). */
    fun countColor(color: Int): Int {
        // Only slots 1 through 18 are scanned and slot 0 is skipped; occupied needs at least 19
        // entries, or indexing throws.
        val c = BoardConstants2.colorOfSide(color)
        var n = 0
        for (i in 1 until 19) if (occupied[i] &&
            BoardConstants2.colorOfPiece(i) == c) n++
        return n
    }

    override fun toString(): String = "RalsatraState(seat=$seat, queen=$queenStatus/$pieceLimit, " +
        "white=${countColor(0)}, black=${countColor(1)}, winner=$winner, shot=$shot)"
}
