package chess

/** A side of the board; [index] is the color as Board stores it (0 white, 1 black). */
enum class Player2 {
    WHITE,
    BLACK;

    val index: Int get() = ordinal

    fun opposite(): Player2 = if (this == WHITE) BLACK else WHITE
}

typealias Player = Player2
typealias PieceColor = Player2
