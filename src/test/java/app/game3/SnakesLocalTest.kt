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
 * The local snakes engine's rules (GameRoom2 as the snakes activity builds it vs the computer): a snake's bite, a roll
 * past 100, three sixes, turns that run out. The dice are the engine's own (TurnRules.dice); a test picks a roll by
 * seeding them.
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

    /** Puts the local player's pawn on [square], then rolls [value] with a tap's roll (the session's stop). */
    private fun rollFrom(room: GameRoom2, square: Int, value: Int) {
        await("my turn") { room.uiState.value.current == 0 && room.uiState.value.isLocalCountdownExpired() }
        room.state2 = room.state2.copy(players = room.state2.players.mapIndexed { i, p -> if (i == 0) p.copy(position = square) else p })
        nextRoll(value)
        room.stop()
        await("the roll played") { !room.uiState.value.busy && room.uiState.value.current != 0 || room.state2.isFinished }
    }

    private fun vsComputer(turnSeconds: Double = 30.0): GameRoom2 {
        val room = GameRoom2(scope, ConnectionMode.VS_COMPUTER, arrayListOf(
            SnakesSeat("me", "You", null, isLocal = true),
            SnakesSeat("cpu-1", "Computer 1", null, isComputer = true, isLocal = true),
        ), turnSeconds)
        room.onReset()
        idle(3_100)
        return room
    }

    @Test
    fun aSnakesHeadBitesAndARollPast100LeavesThePawnWhereItWas() {
        val room = vsComputer()
        rollFrom(room, 32, 1)
        assertEquals("the snake's head (33) leads to its tail", 13, room.state2.players[0].position)
        assertEquals(FailureCause.SNAKE, room.uiState.value.jump)
        rollFrom(room, 97, 5)
        assertEquals(97, room.state2.players[0].position)
    }

    @Test
    fun threeSixesInARowForfeitTheMoveAndPassTheTurn() {
        val room = vsComputer()
        await("my turn") { room.uiState.value.current == 0 && room.uiState.value.isLocalCountdownExpired() }
        room.state2 = room.state2.copy(players = room.state2.players.mapIndexed { i, p -> if (i == 0) p.copy(position = 10) else p })
        TurnRules.dice.random.setSeed((0L..100_000L).first { seed -> Random(seed).let { r -> (1..3).all { r.nextInt(6) == 5 } } })
        repeat(3) {
            val rolls = room.state2.rollCount
            await("my roll") { room.uiState.value.isLocalCountdownExpired() }
            room.stop()
            await("the six played") { room.state2.rollCount > rolls && !room.uiState.value.busy }
        }
        // Two sixes moved the pawn (10, 16, 22); the third passed the turn without moving.
        assertEquals(22, room.state2.players[0].position)
        assertEquals(1, room.state2.currentSeat)
    }

    @Test
    fun aTurnLeftToRunOutIsMissedAndTheThirdMissLeavesTheGameToTheComputer() {
        val room = vsComputer(turnSeconds = 1.0)
        await("the third missed turn") { room.uiState.value.phase == Phase.FINISHED }
        assertEquals(3, room.uiState.value.seats[0].missedTurns)
        assertEquals(false, room.state2.players[0].active)
        assertEquals(1, room.uiState.value.winner)
    }
}
