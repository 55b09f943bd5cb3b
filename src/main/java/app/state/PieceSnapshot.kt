package app.state

/**
 * The bodies as drawn: x and y of body i (19 is the striker) at 2i and 2i+1 in board units, and bit i of [mask] set
 * while body i is on the board.
 */
class PieceSnapshot(val coords: FloatArray, val mask: Int)
