package chess

// Square codes on Board: (color shl 3) or type, 0 for an empty square.
const val EMPTY = 0
const val PAWN = 1
const val KNIGHT = 2
const val BISHOP = 3
const val ROOK = 4
const val QUEEN = 5
const val KING = 6

const val WHITE = 0
const val BLACK = 1
