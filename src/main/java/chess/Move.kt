package chess

/** A legal move decoded from Board's packed int, which [encoded] keeps. */
data class Move(
    val from: Int,
    val to: Int,
    val promotion: PieceType?,
    val isCapture: Boolean,
    val isEnPassant: Boolean,
    val isCastle: Boolean,
    val encoded: Int,
)
