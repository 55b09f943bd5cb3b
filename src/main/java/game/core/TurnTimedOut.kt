/*
 * GameEvent for a timed-out turn: skip lives used and left, elimination, and a nullable next
 * player.
 */
package game.core

data class TurnTimedOut(
    val playerIndex: Int,
    val userId: String,
    val skipLivesUsed: Int,
    val skipLivesRemaining: Int,
    val eliminated: Boolean,
    val nextPlayer: RoomPlayer?,
    val nextTurn: Int,

    val stateHash: String,
    val turnSeq: Long
) : GameEvent()
