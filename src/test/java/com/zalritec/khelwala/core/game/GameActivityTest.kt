/*
 * Starts GameActivity under Robolectric the way the app does, by capturing the intent launchAiGame
 * builds from a home view model's room, or through GameActivity.createGameIntent for an online
 * room, then plays the game by sending touch events to the game's view. Progress comes from idling
 * the main looper in fixed steps and polling the activity's state manager, so every wait is a
 * bounded loop that fails with a named timeout. Each started activity's controller is kept and
 * driven to destroy in tearDown, after which the test app shuts down. The online test also runs a
 * second player with its own GameStateManager, socket and voice manager against the same server.
 */
package com.zalritec.khelwala.core.game

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.account.StandInApp
import app.game2.OfflineRooms
import app.home.CreateAiGameIntent
import app.home.NavigateToAIGame
import app.home.CreatePassAndPlayGame
import app.bot.SuccessResult
import com.zalritec.khelwala.core.game.network.GameWebSocket
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GameStateManager
import com.zalritec.khelwala.core.game.state.GameViewModel
import com.zalritec.khelwala.core.model.GameMode as RoomMode
import com.zalritec.khelwala.core.network.di.NetworkModule
import app.navigation.launchAiGame
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import com.zalritec.khelwala.core.game.state.GamePhase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import offline.OfflineResultRecorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.orbitmvi.orbit.syntax.simple.intent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The Ludo game activity, started with the intent home's vs-computer start leads to, on the stand-in of libGDX's
 * Android backend: taps on its view go through the game's input handler.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp", instrumentedPackages = ["app.", "game.", "com.zalritec.", "standin."])
class GameActivityTest {
    /**
     * Made per test instance; the tests reach the server, context and view models through it, and
     * tearDown shuts it down last.
     */
    private val app = StandInApp()
    /**
     * Every activity built by start is recorded here, so tearDown can move each through pause,
     * stop and destroy.
     */
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<GameActivity>>()

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        // Idles the looper once more so work posted by the destroy calls runs before the app shuts
        // down.
        idle(100)
        app.shutdown()
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned activity is
     * already resumed and on screen.
     */
    private fun start(intent: Intent): GameActivity =
        Robolectric.buildActivity(GameActivity::class.java, intent).also { controllers += it }.setup().get()

    /**
     * Advances the paused main looper's clock by ms and runs every task due within that time.
     */
    private fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Checks condition up to steps times, idling 50 ms between checks, so the default of 600
     * allows 30 seconds of looper time; the label goes into the error on timeout.
     */
    private fun await(what: String, steps: Int = 600, condition: () -> Boolean) {
        repeat(steps) {
            if (condition()) return
            idle(50)
        }
        error("Timed out waiting for $what")
    }

    /** A finger on the game's view at the game's point ([x], [y] up from the bottom). */
    private fun tap(activity: GameActivity, x: Float, y: Float) {
        // Game y runs up from the bottom while view y runs down, so the point is flipped: in a
        // view 800 px high, game y = 100 becomes view y = 700.
        val sy = activity.view.height - y
        // Both events share one downTime and the up follows 50 ms later in event time, which makes
        // a single short press.
        val now = SystemClock.uptimeMillis()
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, sy, 0))
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, sy, 0))
        idle(50)
    }

    private fun tapDice(activity: GameActivity) {
        // The dice renderer gives its center in game coordinates, which tap then flips for the
        // view.
        val (x, y) = activity.ludoGame.diceRenderer.center()
        tap(activity, x, y)
    }

    private fun tapPawn(activity: GameActivity, pawnId: Int) {
        // Reads the pawn from the current state so its grid cell is where it sits now; the !!
        // fails the test for an id with no pawn.
        val pawn = activity.stateManager.getCurrentState().getPawn(pawnId)!!
        val (x, y) = activity.ludoGame.boardRenderer.gridToScreen(pawn.gridX, pawn.gridY)
        tap(activity, x, y)
    }

    /** The game home's view model opens (NavigateToAIGame) after [start]. */
    private fun opened(viewModel: com.zalritec.khelwala.feature.home.HomeViewModel, start: () -> Unit): com.zalritec.khelwala.core.model.AIGameResult {
        // Collects every side effect in arrival order; on the Unconfined dispatcher collection
        // starts at once, before start runs, so an early effect is not missed.
        val events = mutableListOf<Any>()
        val job = CoroutineScope(Dispatchers.Unconfined).launch { viewModel.container.sideEffectFlow.collect { events += it } }
        try {
            start()
            // The view model makes the room off the main thread.
            await("the game to open ($events)") { Thread.sleep(5); events.any { it is NavigateToAIGame } }
        } finally {
            // Cancelled even when the wait times out, so the collector never outlives the call.
            job.cancel()
        }
        // Takes the first NavigateToAIGame's result; the await above guarantees at least one is
        // there.
        return events.filterIsInstance<NavigateToAIGame>().first().aiGameResult
    }

    /** Home's vs-computer start, and the game activity on the intent launchAiGame builds from it. */
    private fun startVsComputer(): GameActivity {
        val viewModel = app.homeViewModel()
        // The transformer runs through the view model's intent, and its room comes back as a
        // NavigateToAIGame effect.
        val game = opened(viewModel) { viewModel.intent(transformer = CreateAiGameIntent(viewModel, 2)) }
        // Seeds the offline room's dice random with SIX_FIRST so its first roll is a six, letting
        // a test free a pawn at once.
        OfflineRooms.rooms[game.roomId]!!.config.second.random.setSeed(SIX_FIRST)
        // The intent home's launchAiGame builds and launches.
        var intent: Intent? = null
        // A launcher that only records the intent, so the test can check it and start the activity
        // by hand instead of through an activity result.
        val launcher = object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) { intent = input }
            override fun unregister() {}
            override val contract: ActivityResultContract<Intent, *> = ActivityResultContracts.StartActivityForResult()
        }
        runBlocking { launchAiGame(app.context, app.navigationViewModel(), game, launcher) }
        assertEquals(GameActivity::class.java.name, intent!!.component!!.className)
        val activity = start(intent!!)
        // Returned only once the game has reached PLAYING, so callers can act on it straight away.
        await("the game") { activity.stateManager.getCurrentState().phase == GamePhase.PLAYING }
        return activity
    }

    @Test
    fun vsComputerTheDiceRollsASixFreesAPawnTheComputerPlaysAndTheClockEndsTheGameByScore() {
        val activity = startVsComputer()
        // A lambda, so each call reads the state manager's latest state rather than a snapshot.
        val state = { activity.stateManager.getCurrentState() }
        await("my turn") { state().canRollDiceComputed }
        tapDice(activity)
        // The seeded first roll is a six, and that is what makes a pawn movable out of its start.
        await("the six") { state().diceValue == 6 && state().movablePawns.isNotEmpty() }
        tapPawn(activity, 0)
        await("my pawn to leave its start") { state().getPawn(0)?.pathIndex == 6 }
        // The computer plays by itself once my turn is over.
        val botStart = state().pawns.filter { it.playerPosition == 1 }.map { it.pathIndex }
        await("the computer's move", steps = 2000) {
            // If the turn comes back to this player first, the test rolls or moves for them, but
            // only while no pawn is animating, so no tap is sent while a move is still being
            // drawn.
            if (state().canRollDiceComputed && activity.ludoGame.animatingPawn == null) tapDice(activity)
            else if (state().canMove && activity.ludoGame.animatingPawn == null) tapPawn(activity, state().movablePawns.first())
            state().pawns.filter { it.playerPosition == 1 }.map { it.pathIndex } != botStart
        }
        // Play on until the game clock runs out.
        await("the end of the game", steps = 20_000) {
            if (state().canRollDiceComputed && activity.ludoGame.animatingPawn == null) tapDice(activity)
            else if (state().canMove && activity.ludoGame.animatingPawn == null) tapPawn(activity, state().movablePawns.first())
            // 20 000 steps of 50 ms allow up to 1 000 seconds of looper time for the clock to end
            // the game.
            state().phase == GamePhase.FINISHED
        }
        // Half a second of looper time for the result dialog to be shown.
        idle(500)
        val players = state().players
        // The winner is expected to be the highest scorer; maxByOrNull keeps the first player of
        // any tie.
        val best = players.maxByOrNull { it.score }!!
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        // Every TextView's text in the dialog's view tree, gathered by textsOf.
        val texts = textsOf(dialog!!.window!!.decorView)
        assertTrue("$texts should name ${best.name}", texts.any { it.contains(best.name) })
        assertEquals(best.position, state().winner)
        // The last entry queued by the offline result recorder is this game's result.
        val queued = OfflineResultRecorder.getQueue(app.context).load().last()
        assertEquals("ludo" to "ai", queued.gameType to queued.mode)
        // won must be true exactly when the top scorer is the local player.
        assertEquals(best.id == state().localPlayerId, queued.won)
    }

    @Test
    fun myTurnsClockTicksUntilIRoll() {
        val activity = startVsComputer()
        val state = { activity.stateManager.getCurrentState() }
        // Reads the sound bank's flag afresh on each call.
        val ticking = { activity.feedbackManager.soundBank.clockTickActive }
        await("my turn") { state().canRollDiceComputed }
        // The game's view model asks for the tick as my turn runs out; the activity's side effect handler plays it.
        await("the clock tick", steps = 2000) { ticking() }
        // Still this player's turn, so the tick came while the roll was pending.
        assertTrue(state().canRollDiceComputed)
        tapDice(activity)
        // Rolling ends the wait for the roll, and the tick must stop with it.
        await("the tick to stop") { !ticking() }
    }

    @Test
    fun passAndPlayWithThreeSeatsGivesEachSeatItsTurnInOrderWithTheBanner() {
        val viewModel = app.homeViewModel()
        // CreatePassAndPlayGame is a suspending call on the view model, so it runs in runBlocking
        // inside start; each seat is a name paired with false.
        val game = opened(viewModel) { runBlocking { viewModel.CreatePassAndPlayGame(arrayListOf("Asha" to false, "Bina" to false, "Chirag" to false)) } }
        var intent: Intent? = null
        // The same recording launcher as in startVsComputer, as pass and play also starts through
        // launchAiGame.
        val launcher = object : ActivityResultLauncher<Intent>() {
            override fun launch(input: Intent, options: ActivityOptionsCompat?) { intent = input }
            override fun unregister() {}
            override val contract: ActivityResultContract<Intent, *> = ActivityResultContracts.StartActivityForResult()
        }
        runBlocking { launchAiGame(app.context, app.navigationViewModel(), game, launcher) }
        val activity = start(intent!!)
        await("the game") { activity.stateManager.getCurrentState().phase == GamePhase.PLAYING }
        val state = { activity.stateManager.getCurrentState() }
        // Each entry holds the turn's seat, the local seat at that moment and the banner's text.
        val turns = mutableListOf<Triple<Int, Int, String>>()
        await("three turns", steps = 3000) {
            val s = state()
            if (s.canRollDiceComputed && activity.ludoGame.animatingPawn == null) {
                // A turn is recorded only on its first chance to roll, so extra rolls within the
                // same turn add nothing.
                if (turns.lastOrNull()?.first != s.currentTurn) turns += Triple(s.currentTurn, s.localPlayerPosition, activity.turnBanner!!.text.toString())
                tapDice(activity)
            } else if (s.canMove && activity.ludoGame.animatingPawn == null) tapPawn(activity, s.movablePawns.first())
            // Stops once three different seats have had a turn.
            turns.map { it.first }.distinct().size >= 3
        }
        // Each seat acts on this device in its turn, and the banner names whose turn it is.
        assertEquals(listOf(0, 1, 2), turns.map { it.first }.distinct().take(3))
        // In pass and play the local seat follows the current turn, so every recorded pair must
        // match.
        assertTrue(turns.all { it.first == it.second })
        // Names ordered by seat position, so names[seat] is the player in that seat.
        val names = state().players.sortedBy { it.position }.map { it.name }
        // The first recorded turn is skipped, so banners are checked from the second turn on.
        turns.drop(1).forEach { (seat, _, banner) -> assertTrue("$banner names ${names[seat]}", banner.contains(names[seat])) }
    }

    @Test
    fun onlineTwoUsersInOneRoomSeeEachOthersRollsAndMovesAndTalk() {
        val bina = app.server.seedUser("Bina")
        val room = runBlocking {
            // The test app's own user makes a two-player ludo room and the seeded user joins it by
            // code, so both seats are filled before the activity starts.
            val made = (app.games().createRoom(RoomMode.TWO_PLAYER, gameType = "ludo") as SuccessResult).data
            app.games(bina).joinRoomByCode(made.roomCode!!)
            made
        }
        // Bina plays on her own device: the app's game socket with her token.
        val binaState = GameStateManager()
        // The second player gets a state manager and view model of their own, so the two players'
        // states stay apart.
        val binaSocket = GameWebSocket(binaState, GameViewModel(), NetworkModule.hostUrl("https://ws.example"), bina.accessToken)
        binaState.initializeRoom(room.id, room.id, GameMode.TWO_PLAYER, bina.id)
        // When the board arrives, this socket reports loaded and ready and starts the countdown on
        // the second player's state.
        binaSocket.onBoardInitReceived = { binaSocket.sendBoardLoaded(); binaSocket.sendReady(); binaState.startCountdown() }
        binaSocket.connect(room.id)
        // Bina's voice chat on her socket, in the form the activity's VoiceSessionStarter makes Asha's.
        val binaVoice = voice.VoiceManager(app.context, bina.id, { type: String, to: String, payload: String ->
            binaSocket.sendVoiceSignal(type, org.json.JSONObject(payload).apply { if (to.isNotEmpty()) put("to", to) })
        }, null, {})
        try {
            // Builds the online intent directly with the test user's id and access token; no home
            // view model is involved.
            val intent = GameActivity.createGameIntent(app.context, room.id, room.id, app.me.accessToken, app.me.id, null, 2, 0, true)
            val activity = start(intent)
            await("the game") { activity.stateManager.getCurrentState().phase == GamePhase.PLAYING }
            // Finishes the second player's countdown directly, as no activity runs it for that
            // state.
            binaState.finishCountdown()
            val state = { activity.stateManager.getCurrentState() }
            await("my turn") { state().canRollDiceComputed }
            tapDice(activity)
            // Both states must show a rolled value above zero before the values are compared.
            await("Bina to see my roll") { binaState.getCurrentState().diceValue > 0 && state().diceValue > 0 }
            // Each player has a phone of their own: no "pass the phone" banner.
            assertTrue(activity.turnBanner!!.text.isEmpty())
            assertEquals(state().diceValue, binaState.getCurrentState().diceValue)
            val pawn = state().movablePawns.first()
            // Waits for any animation to finish, so the tap reaches a settled board.
            await("the move animation to settle") { activity.ludoGame.animatingPawn == null }
            tapPawn(activity, pawn)
            // A non-zero path index on the second player's state means the move reached that
            // device.
            await("Bina to see my move") { binaState.getCurrentState().getPawn(pawn)?.pathIndex != 0 }
            // The server's record of the pawn must match what the second player sees.
            assertEquals(app.server.ludoPawns(room.id)[app.me.id]!![pawn], binaState.getCurrentState().getPawn(pawn)!!.pathIndex)
            // A room with voice: the two voice chats connect over the room's socket, and the mic button mutes Asha's.
            // Bina's signals reach her voice chat from its start, as VoiceSessionStarter routes them.
            binaSocket.setOnVoiceSignal { type, from, payload -> binaVoice.handleSignal(type, from, payload) }
            binaVoice.start(emptyList())
            val connected = org.webrtc.PeerConnection.PeerConnectionState.CONNECTED
            // Both directions must reach CONNECTED: the activity's connection to the second user
            // and that user's connection back.
            await("the voices connected") {
                activity.voiceManager?.connections?.get(bina.id)?.connectionState() == connected &&
                    binaVoice.connections[app.me.id]?.connectionState() == connected
            }
            // Finds the mic button by its voice_chat text across the whole window; single fails
            // unless exactly one view matches.
            val mic = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, app.context.getString(com.zalritec.khelwala.R.string.voice_chat), View.FIND_VIEWS_WITH_TEXT) }
            mic.single().performClick()
            // The click must leave the activity's voice manager muted.
            assertTrue(activity.voiceManager!!.muted)
        } finally {
            // Stopped in finally, so a failed wait still closes the second voice chat and its
            // socket.
            binaVoice.stop()
            binaSocket.disconnect()
        }
    }

    /**
     * Walks the view tree depth first in child order, collecting each TextView's text; any other
     * leaf view adds nothing.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    private companion object {
        /** A seed whose first roll of the room's dice is a six. */
        val SIX_FIRST = (0L..10_000L).first { java.util.Random(it).nextInt(6) == 5 }
    }
}
