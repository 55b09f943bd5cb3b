package game.core

import java.util.Random

/** The room under the name the offline rooms give it. */
typealias GameRoom = GameRoom2

/** The engine's settings under the name home's vs-computer start gives them. */
typealias GameConfig = GameSettings

/** An action refused, with its error code. */
data class ActionRejected(val code: String, val message: String) : GameEvent()

/** Every board is loaded and the game starts at [startedAt]. */
data class GameStartedEvent(val room: GameRoom2, val startedAt: Long) : GameEvent()

/** The game clock: [remainingTime] ms left of the game started at [startedAt]. */
data class GameTimerEvent(val remainingTime: Long, val startedAt: Long) : GameEvent()

/**
 * The dice rolled by the player at [seatIndex]: [pieces] can move ([hasValidMoves]). The sender sends the
 * rest under its wire names: [isEliminated] is isTripleSix, [score] the sixes in a row, [color] the colour
 * of a triple six, [rank] the next turn, [name] why the turn passes, [avatar] the state hash and
 * [timestamp] the turn sequence.
 */
data class PlayerSnapshot(
    val userId: String, val seatIndex: Int, val isAi: Boolean, val diceValue: Int, val moveCount: Int,
    val pieces: List<Int>, val hasValidMoves: Boolean, val isEliminated: Boolean, val score: Int,
    val color: String?, val rank: Int?, val name: String?, val avatar: String, val timestamp: Long,
) : GameEvent()

/** The turn timer of the move phase, after a roll with moves. */
data class TurnTimerEvent(val remainingTime: Long, val totalTime: Long, val playerIndex: Int) : GameEvent()

/** The game is over: by [reason], won by the first of [results]. */
data class GameEnded(
    val reason: String, val winnerColor: String?, val winnerName: String?, val winnerUserId: String?,
    val winnerAvatar: String?, val room: GameRoom2, val results: GameResults, val durationSec: Long, val totalTurns: Int,
) : GameEvent()

/** The player at [playerIndex] plays again (a six, a capture or a pawn home). */
data class ExtraTurn(val playerIndex: Int) : GameEvent()

/** The room's status changed to [status]. */
data class RoomEvent(val status: String) : GameEvent()

/** The room closed. */
class CloseEvent : GameEvent()

/** A pawn was sent back. */
data class PawnCaptured(val capture: Capture) : GameEvent()

/** The room's dice. */
class DiceRoller(val random: Random = Random()) {
    fun roll(): Int = random.nextInt(6) + 1
}

/** Rooms made without an engine's settings: the default five-minute game. */
object GameRooms {
    fun createRoom(roomId: String, mode: String, now: Long, durationSec: Int = 300): GameRoom2 = GameRoom2(
        roomId, mode, "waiting", 0, 0L, 0, 0, ArrayList(), now, now, 0L, 0L, now, durationSec / 60, "", 0, 0,
        false, false, 0, now, durationSec * 1000L, now, 0, "", "", roomId, now, 0L, 0L, 0L, AiPhase.IDLE, 1000, 800,
    )
}
