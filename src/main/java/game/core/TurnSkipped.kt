/*
 * GameEvent for a skipped turn, carrying the reason, next turn index, state hash and turn
 * sequence.
 */
package game.core

/**
 * Only the primary constructor can set skipLivesUsed, eliminated or gameEnded; the secondary one
 * fixes isAI to true and leaves them at 0 or false.
 */
data class TurnSkipped(
    val playerIndex: Int, val userId: String, val isAI: Boolean,
    val reason: String, val nextTurn: Int,

    val stateHash: String,
    val turnSeq: Long,

    val skipLivesUsed: Int = 0,
    val eliminated: Boolean = false,
    val gameEnded: Boolean = false,
) : GameEvent() {

    // Skip of an AI player's turn; skip counters keep their defaults
    constructor(
        playerIndex: Int,
        userId: String,
        reason: String,
        nextTurn: Int,
        stateHash: String,
        turnSeq: Long
    ) : this(
        playerIndex = playerIndex,
        userId = userId,
        isAI = true,
        reason = reason,
        nextTurn = nextTurn,
        stateHash = stateHash,
        turnSeq = turnSeq
    )
}
