/*
 * Plays a vs-computer Ludo game the way the app does. Home's view model creates the AI room. A
 * GameStateManager and GameWebSocket pair then joins it and answers the board handshake. Callbacks
 * land on Robolectric's main looper, so the helpers advance that looper in steps and poll until a
 * condition holds, failing after a bounded number of tries. tearDown disconnects every socket a
 * test opened, and each test shuts its StandInApp down in finally.
 */
package game.ludo

import app.account.StandInApp
import app.home.CreateAiGameIntent
import app.home.HomeEvent
import app.home.NavigateToAIGame
import app.chess.awaitMain
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The Ludo rooms' rules through the app's game socket client, on the app's engine. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp", instrumentedPackages = ["app.", "game.", "com.zalritec.", "standin."])
class LudoRoomsTest {
    private val sockets = mutableListOf<GameWebSocket>()

    @After
    fun tearDown() {
        sockets.forEach { it.disconnect() }
    }

    /**
     * Advances the main looper's clock by ms, repeated times, running whatever falls due in each
     * span.
     */
    private fun idle(ms: Long = 100, times: Int = 1) = repeat(times) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS) }

    /** A client as GameActivity makes it: its state, the socket on [url], the board handshake answered. */
    private fun client(roomId: String, userId: String, token: String, mode: GameMode, passAndPlay: Boolean, url: String = "https://ws.example"): Pair<GameStateManager, GameWebSocket> {
        val state = GameStateManager()
        val socket = GameWebSocket(state, GameViewModel(), NetworkModule.hostUrl(url), token)
        state.initializeRoom(roomId, roomId, mode, userId)
        if (passAndPlay) state.enablePassAndPlay(0)
        // Handshake order: report the board loaded, then ready, then start the local countdown.
        socket.onBoardInitReceived = {
            socket.sendBoardLoaded()
            socket.sendReady()
            state.startCountdown()
        }
        sockets += socket
        // Connecting last means the handshake callback is already set before any message can
        // arrive.
        socket.connect(roomId)
        return state to socket
    }

    private fun await(what: String, condition: () -> Boolean) {
        // 400 tries of 50 ms looper time each, about 20 s of game time. The short real sleep lets
        // other threads make progress between tries.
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
        // Collected from before the intent: a receive cut off by a timeout can lose the effect it was handed.
        val events = CopyOnWriteArrayList<HomeEvent>()
        // Unconfined starts the collector immediately in the calling thread, so it subscribes
        // before the intent is sent.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { viewModel.container.sideEffectFlow.collect { events += it } }
        viewModel.intent(transformer = CreateAiGameIntent(viewModel, 2))
        awaitMain(60_000) { events.any { it is NavigateToAIGame } }
        collector.cancel()
        // The first NavigateToAIGame carries the created room and its id.
        return events.first { it is NavigateToAIGame } as NavigateToAIGame
    }

    @Test
    fun aMissedTurnCostsAHeartAndTheThirdEndsThatPlayersGame() {
        val app = StandInApp()
        try {
            val game = vsComputerFromHome(app).aiGameResult
            val me = game.room.players.first { !it.isAI }
            // Only the human seat joins and never moves, so each of its turns runs out.
            val (state, _) = client(game.roomId, me.userId, "offline", GameMode.TWO_PLAYER, false)
            await("the countdown") { state.getCurrentState().phase == GamePhase.COUNTDOWN }
            // Ends the countdown at once instead of waiting it out.
            state.finishCountdown()
            val hearts = mutableListOf<Int>()
            await("three missed turns") {
                val mine = state.getCurrentState().getPlayer(me.userId)
                // A count is recorded only when it changes, so the list holds each distinct hearts
                // value in order.
                if (mine != null && hearts.lastOrNull() != mine.heartsRemaining) hearts += mine.heartsRemaining
                // A full second of looper time per poll lets the turn timers fire.
                idle(1000)
                state.getCurrentState().phase == GamePhase.FINISHED
            }
            // Three hearts at the start, one lost per missed turn, and the third miss eliminates
            // the player.
            assertEquals(listOf(3, 2, 1), hearts.take(3))
            assertTrue(state.getCurrentState().getPlayer(me.userId)!!.isEliminated)
        } finally {
            app.shutdown()
        }
    }

    private companion object {
        /** A seed whose first roll of the room's dice is a six. */
        val SIX_FIRST = (0L..10_000L).first { java.util.Random(it).nextInt(6) == 5 }
    }
}
