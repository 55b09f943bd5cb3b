package game.core

/**
 * A pawn sent back by a move: its owner, pawn index and colour, the square it stood on and where
 * it went, and the score its owner lost.
 */
data class Capture(
    val playerId: String,
    val pieceId: Int,
    val color: String,
    val fromPos: Int,
    val toPos: Int,
    val scoreLost: Int,
)
