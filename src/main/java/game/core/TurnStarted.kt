/*
 * GameEvent opening a turn, with its timing and whether it is an extra turn.
 */
package game.core

data class TurnStarted(
    val playerIndex: Int, val userId: String, val isAI: Boolean,
    val remainingMs: Long, val totalMs: Long, val timeLeftSec: Int, val extraTurn: Boolean
) : GameEvent()
