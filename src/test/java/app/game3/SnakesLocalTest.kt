package app.game3

import app.game.screen.TurnRules
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The local snakes engine (GameRoom2) as the snakes activity builds it: vs computer and pass and play. The dice are the
 * engine's own (TurnRules.dice); a test picks a roll by seeding them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app."])
class SnakesLocalTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @After
    fun tearDown() = scope.cancel()

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun await(what: String, condition: () -> Boolean) {
        repeat(1200) {
            if (condition()) return
            idle(50)
        }
        error("Timed out waiting for $what")
    }

    /** The next roll of the engine's dice will be [value]. */
    private fun nextRoll(value: Int) {
        val seed = (0L..10_000L).first { Random(it).nextInt(6) + 1 == value }
        TurnRules.dice.random.setSeed(seed)
    }

    private fun started(mode: ConnectionMode, seats: List<SnakesSeat>): GameRoom2 {
        val room = GameRoom2(scope, mode, ArrayList(seats), 30.0)
        room.onReset()
        idle(3_100)
        await("the first turn") { room.uiState.value.isLocalCountdownExpired() }
        return room
    }

    /** Puts the local player's pawn on [square], then rolls [value] with a tap's roll (the session's stop). */
    private fun rollFrom(room: GameRoom2, square: Int, value: Int) {
        await("my turn") { room.uiState.value.current == 0 && room.uiState.value.isLocalCountdownExpired() }
        room.state2 = room.state2.copy(players = room.state2.players.mapIndexed { i, p -> if (i == 0) p.copy(position = square) else p })
        nextRoll(value)
        room.stop()
        await("the roll played") { !room.uiState.value.busy && room.uiState.value.current != 0 || room.state2.isFinished }
    }

    @Test
    fun vsComputerLaddersClimbSnakesBiteAnOvershootStaysAndSquare100Wins() {
        val room = started(ConnectionMode.VS_COMPUTER, listOf(
            SnakesSeat("me", "You", null, isLocal = true),
            SnakesSeat("cpu-1", "Computer 1", null, isComputer = true, isLocal = true),
        ))
        assertEquals(Phase.PLAYING, room.uiState.value.phase)

        // A plain roll moves the pawn by the roll, and the computer then rolls by itself.
        rollFrom(room, 10, 3)
        assertEquals(13, room.state2.players[0].position)
        assertEquals(13, room.uiState.value.shown[0])
        val computerRolls = room.state2.rollCount
        await("the computer's roll") { room.state2.rollCount > computerRolls || room.state2.currentSeat == 0 && room.state2.players[1].position > 0 }
        assertTrue(room.state2.players[1].position > 0)

        rollFrom(room, 1, 1)
        assertEquals("the ladder's foot (2) leads to its top", 39, room.state2.players[0].position)
        rollFrom(room, 32, 1)
        assertEquals("the snake's head (33) leads to its tail", 13, room.state2.players[0].position)
        rollFrom(room, 97, 5)
        assertEquals("a roll past 100 leaves the pawn where it was", 97, room.state2.players[0].position)

        rollFrom(room, 98, 2)
        await("the end") { room.uiState.value.phase == Phase.FINISHED }
        assertEquals(0, room.uiState.value.winner)
        assertEquals(100, room.state2.players[0].position)
    }

    @Test
    fun passAndPlayWithThreeSeatsTakesTurnsInOrder() {
        val room = started(ConnectionMode.PASS_AND_PLAY, listOf("Asha", "Bina", "Chetan").mapIndexed { i, name ->
            SnakesSeat("seat-$i", name, null, isLocal = true)
        })
        val order = mutableListOf(room.uiState.value.current)
        repeat(3) {
            val before = room.state2.turn
            nextRoll(3)
            room.stop()
            await("the next seat's turn") { room.state2.turn > before && !room.uiState.value.busy && room.uiState.value.isLocalCountdownExpired() }
            order += room.uiState.value.current
        }
        assertEquals(listOf(0, 1, 2, 0), order)
        assertEquals(listOf(3, 3, 3), room.state2.players.map { it.position })
    }
}
