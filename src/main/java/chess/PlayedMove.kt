/*
 * Pairs a move with its SAN text and the FEN after it.
 */
package chess

data class PlayedMove(val move: Move, val san: String, val fenAfter: String)
