package game.core

/**
 * A chosen move with its selection score and the reason.
 */
data class AiMove(val pieceId: Int, val toPos: Int, val fromPos: Int, val score: Double, val reason: String)
