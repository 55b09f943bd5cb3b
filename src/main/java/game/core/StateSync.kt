/*
 * GameEvent wrapping a GameRoom2 snapshot with seconds left and an isStart flag.
 */
package game.core

data class StateSync(
    val room: GameRoom2,
    val timeLeftSec: Int,
    val isStart: Boolean
) : GameEvent()
