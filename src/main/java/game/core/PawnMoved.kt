/*
 * Immutable GameEvent record of one pawn move: positions, optional capture, score, extra-turn and
 * home results, win details and the next turn.
 */
package game.core

/**
 * scoreEarned defaults to 0, so callers may omit it; captured, nextTurn, moveId and the winner
 * name and color may be null.
 */
data class PawnMoved(
    val playerIndex: Int, val userId: String, val isAI: Boolean,
    val pieceId: Int, val fromPos: Int, val toPos: Int,
    val captured: Capture?,
    val scoreEarned: Int = 0,
    val gotExtraTurn: Boolean, val tokenReachedHome: Boolean, val homeCount: Int,
    val winner: Boolean, val winnerDisplayName: String?, val winnerColor: String?,
    val nextTurn: Int?,

    val moveId: String?,
    val timestampMs: Long,
    val stateHash: String,
    val turnSeq: Long,
) : GameEvent()
