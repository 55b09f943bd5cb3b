package app.ralsatra

/**
 * One striker shot: [position] 0..10000 along the shooter's baseline, [angle] a 16-bit direction
 * (65536 to the full turn) and [power] 30..1000 once aimed.
 */
data class Piece(val position: Int, val angle: Int, val power: Int)
