package game.ludo

import app.account.StandInApp
import app.home.CreateAiGameIntent
import app.home.HomeEvent
import app.home.NavigateToAIGame
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.syntax.simple.intent
import app.bot.SuccessResult
import app.game2.Difficulty2
import app.game2.OfflineRooms
import com.zalritec.khelwala.core.game.network.GameWebSocket
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GamePhase
import com.zalritec.khelwala.core.game.state.GameStateManager
import com.zalritec.khelwala.core.game.state.GameViewModel
import com.zalritec.khelwala.core.model.GameMode as RoomMode
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The Ludo rooms' rules through the app's game socket client: pass and play in an offline room, and an online
 * room of the stand-in server, both on the app's engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.core", "app.game2", "game.core", "com.zalritec.khelwala.core.game", "standin.server"])
class LudoRoomsTest {
    private val sockets = mutableListOf<GameWebSocket>()

    @After
    fun tearDown() {
        sockets.forEach { it.disconnect() }
    }

    private fun idle(ms: Long = 100, times: Int = 1) = repeat(times) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS) }

    /** A client as GameActivity makes it: its state, the socket on [url], the board handshake answered. */
    private fun client(roomId: String, userId: String, token: String, mode: GameMode, passAndPlay: Boolean, url: String = "https://ws.example"): Pair<GameStateManager, GameWebSocket> {
        val state = GameStateManager()
        val socket = GameWebSocket(state, GameViewModel(), NetworkModule.hostUrl(url), token)
        state.initializeRoom(roomId, roomId, mode, userId)
        if (passAndPlay) state.enablePassAndPlay(0)
        socket.onBoardInitReceived = {
            socket.sendBoardLoaded()
            socket.sendReady()
            state.startCountdown()
        }
        sockets += socket
        socket.connect(roomId)
        return state to socket
    }

    private fun await(what: String, condition: () -> Boolean) {
        repeat(400) {
            if (condition()) return
            idle(50)
            Thread.sleep(2)
        }
        error("Timed out waiting for $what")
    }

    /** Home's vs-computer start as HomeViewModel runs it (built as app/di2's ViewModelFactory builds it). */
    private fun vsComputerFromHome(app: StandInApp): NavigateToAIGame {
        val viewModel = app.homeViewModel()
        viewModel.intent(transformer = CreateAiGameIntent(viewModel, 2))
        var event: HomeEvent? = null
        await("the game to open") {
            event = runBlocking { kotlinx.coroutines.withTimeoutOrNull(20) { viewModel.container.sideEffectFlow.first { it is NavigateToAIGame } } } ?: event
            event != null
        }
        return event as NavigateToAIGame
    }

    @Test
    fun vsComputerFromHomeRollsMovesAndTheComputerPlaysItsTurn() {
        val app = StandInApp()
        try {
            val game = vsComputerFromHome(app).aiGameResult
            assertTrue(OfflineRooms.isOfflineRoom(game.roomId))
            val me = game.room.players.first { !it.isAI }
            assertEquals(app.me.id, me.userId)
            // The room's dice, seeded so that the first roll is a six.
            OfflineRooms.rooms[game.roomId]!!.config.second.random.setSeed(SIX_FIRST)
            val (state, socket) = client(game.roomId, me.userId, "offline", GameMode.TWO_PLAYER, false)
            await("the countdown") { state.getCurrentState().phase == GamePhase.COUNTDOWN }
            state.finishCountdown()
            await("my turn") { state.getCurrentState().canRollDiceComputed }
            state.startDiceRoll()
            socket.rollDice()
            await("the six") { state.getCurrentState().diceValue == 6 }
            socket.selectPawn(0)
            await("my pawn to leave its start") { state.getCurrentState().getPawn(0)?.pathIndex == 6 }
            // A six rolls again; then the computer plays by itself.
            await("another roll") { state.getCurrentState().canRollDiceComputed }
            state.startDiceRoll()
            socket.rollDice()
            await("the dice") { state.getCurrentState().diceValue > 0 }
            idle(700)
            state.getCurrentState().movablePawns.firstOrNull()?.let { socket.selectPawn(it) }
            await("the computer's move") { state.getCurrentState().pawns.filter { it.playerPosition == 1 }.any { it.pathIndex != 26 } }
        } finally {
            app.shutdown()
        }
    }

    @Test
    fun aMissedTurnCostsAHeartAndTheThirdEndsThatPlayersGame() {
        val app = StandInApp()
        try {
            val game = vsComputerFromHome(app).aiGameResult
            val me = game.room.players.first { !it.isAI }
            val (state, _) = client(game.roomId, me.userId, "offline", GameMode.TWO_PLAYER, false)
            await("the countdown") { state.getCurrentState().phase == GamePhase.COUNTDOWN }
            state.finishCountdown()
            val hearts = mutableListOf<Int>()
            await("three missed turns") {
                val mine = state.getCurrentState().getPlayer(me.userId)
                if (mine != null && hearts.lastOrNull() != mine.heartsRemaining) hearts += mine.heartsRemaining
                idle(1000)
                state.getCurrentState().phase == GamePhase.FINISHED
            }
            assertEquals(listOf(3, 2, 1), hearts.take(3))
            assertTrue(state.getCurrentState().getPlayer(me.userId)!!.isEliminated)
        } finally {
            app.shutdown()
        }
    }

    @Test
    fun passAndPlayWithThreeSeatsGivesEachSeatItsTurnInOrder() {
        val made = OfflineRooms.createPassAndPlay("", listOf(Difficulty2("Asha", false), Difficulty2("Bina", false), Difficulty2("Chirag", false)))
        val (state, socket) = client(made.roomId, made.players.first().userId, "offline", GameMode.FOUR_PLAYER, passAndPlay = true)
        await("the countdown") { state.getCurrentState().phase == GamePhase.COUNTDOWN }
        state.finishCountdown()
        val turns = mutableListOf<Pair<Int, Int>>()
        repeat(3) {
            await("a turn to roll") { state.getCurrentState().canRollDiceComputed }
            val s = state.getCurrentState()
            turns += s.currentTurn to s.localPlayerPosition
            state.startDiceRoll()
            socket.rollDice()
            await("the dice") { state.getCurrentState().diceValue > 0 }
            idle(700)
            state.getCurrentState().movablePawns.firstOrNull()?.let { socket.selectPawn(it) }
            await("the next turn") { state.getCurrentState().currentTurn != s.currentTurn || state.getCurrentState().extraTurnPending || it == 2 }
            idle(200)
        }
        // Each seat acts on this device in turn: the acting seat follows the turn.
        assertEquals(listOf(0 to 0, 1 to 1, 2 to 2), turns.distinctBy { it.first }.take(3))
    }

    @Test
    fun onlineTwoPlayersSeeEachOthersRollsAndMoves() {
        val app = StandInApp()
        try {
            val bina = app.server.seedUser("Bina")
            val room = runBlocking {
                val made = (app.games().createRoom(RoomMode.TWO_PLAYER, gameType = "ludo") as SuccessResult).data
                app.games(bina).joinRoomByCode(made.roomCode!!)
                made
            }
            val (asha, ashaSocket) = client(room.id, app.me.id, app.me.accessToken, GameMode.TWO_PLAYER, false)
            val (binaState, _) = client(room.id, bina.id, bina.accessToken, GameMode.TWO_PLAYER, false)
            await("both countdowns") { asha.getCurrentState().phase == GamePhase.COUNTDOWN && binaState.getCurrentState().phase == GamePhase.COUNTDOWN }
            asha.finishCountdown()
            binaState.finishCountdown()
            await("Asha's turn") { asha.getCurrentState().canRollDiceComputed }
            asha.startDiceRoll()
            ashaSocket.rollDice()
            await("Bina to see Asha's dice") { binaState.getCurrentState().diceValue > 0 }
            assertEquals(asha.getCurrentState().diceValue, binaState.getCurrentState().diceValue)
            val pawn = asha.getCurrentState().movablePawns.first()
            ashaSocket.selectPawn(pawn)
            await("Bina to see Asha's pawn move") { app.server.ludoPawns(room.id)[app.me.id]?.get(pawn) != 0 && binaState.getCurrentState().getPawn(pawn)?.pathIndex != 0 }
            assertEquals(app.server.ludoPawns(room.id)[app.me.id]!![pawn], binaState.getCurrentState().getPawn(pawn)!!.pathIndex)
        } finally {
            app.shutdown()
        }
    }

    private companion object {
        /** A seed whose first roll of the room's dice is a six. */
        val SIX_FIRST = (0L..10_000L).first { java.util.Random(it).nextInt(6) == 5 }
    }
}
