package chess

/** [code] is the type as Board stores it; [symbol] is the UCI promotion letter. */
enum class PieceType(val code: Int, val symbol: Char) {
    PAWN(1, 'p'),
    KNIGHT(2, 'n'),
    BISHOP(3, 'b'),
    ROOK(4, 'r'),
    QUEEN(5, 'q'),
    KING(6, 'k');

    companion object {
        /** The choices offered when a pawn promotes, strongest first. */
        val promotionTypes = listOf(QUEEN, ROOK, BISHOP, KNIGHT)
    }
}
