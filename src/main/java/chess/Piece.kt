/*
 * A chess piece: its type and the side it belongs to.
 */
package chess

data class Piece(val type: PieceType, val color: Player2)
