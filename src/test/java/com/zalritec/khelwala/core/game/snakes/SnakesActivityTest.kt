/*
 * Drives SnakesActivity through vs-computer and pass-and-play games, building each intent with
 * SnakesViewModel as the launcher does. Rolls are made deterministic by seeding TurnRules.dice's
 * Random before each tap. The test also sets seat 0's pawn square directly in GameRoom2.state2.
 * The helpers alternate idling the main looper with short real sleeps so background threads make
 * progress. Every controller built is recorded so tearDown can destroy it. The tests cover a move,
 * a ladder, the win, its results dialog and queued offline result, turn order and hints, the
 * server-configured turn time, and how SnakesResultReducer routes results.
 */
package com.zalritec.khelwala.core.game.snakes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import app.game.screen.TurnRules
import app.game3.GameRoom2
import app.game3.Phase
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
import androidx.activity.result.ActivityResult
import snakes.ui.SnakesResultReducer
import offline.OfflineResultRecorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Random
import java.util.concurrent.TimeUnit

/**
 * The snakes activity, started with the intent the snakes screen's view model builds, on the stand-in of libGDX's
 * Android backend: taps on its view go through the game's input handler (kind 2). A test picks a roll by seeding the
 * engine's dice (TurnRules.dice).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp", instrumentedPackages = ["app.", "game.", "com.zalritec.", "standin.", "snakes."])
class SnakesActivityTest {
    /**
     * A new StandInApp comes with each test instance and is shut down in tearDown.
     */
    private val app = StandInApp()
    /**
     * Every activity built is recorded here so tearDown can close it, whichever way the test
     * ended.
     */
    private val controllers = mutableListOf<ActivityController<SnakesActivity>>()

    @After
    fun tearDown() {
        // Activities already destroyed are skipped, so only live ones go through pause, stop and
        // destroy.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Posted teardown work gets 100 ms of looper time before the app shuts down.
        idle(100)
        app.shutdown()
    }

    /**
     * Idling only advances the main looper's clock and runs what is due; it gives no real time to
     * other threads.
     */
    private fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Runs the main looper while the app's other threads (the store, the game config's fetch) work, until [condition]. */
    private fun await(what: String, steps: Int = 3000, condition: () -> Boolean) {
        // With defaults this is up to 3000 steps of 50 ms looper time and 5 ms real sleep: 150 s
        // on the looper clock and about 15 s of real time.
        repeat(steps) {
            if (condition()) return
            idle(50)
            // The real sleep lets the store and config-fetch threads run, which idling the looper
            // alone does not.
            Thread.sleep(5)
        }
        error("Timed out waiting for $what")
    }

    /** The intent the snakes screen launches, as its view model (built as app/di2's factory does) publishes it. */
    private fun launchIntent(vararg args: Pair<String, Any?>): Intent {
        val viewModel = SnakesViewModel(SavedStateHandle(mapOf(*args)), app.prefs, PreferencesTokenProvider(app.prefs))
        // uiState starts null and is set once the view model has its launch ready.
        await("the launch") { viewModel.uiState.value != null }
        @Suppress("UNCHECKED_CAST")
        return (viewModel.uiState.value as (Context) -> Intent)(app.context)
    }

    private fun start(intent: Intent): SnakesActivity {
        val controller = Robolectric.buildActivity(SnakesActivity::class.java, intent).also { controllers += it }.setup()
        val activity = controller.get()
        // Taps are only useful once the game is PLAYING and the local countdown has run out, so
        // start returns only after both.
        await("the first turn") { activity.session.uiState.value.run { phase == Phase.PLAYING && isLocalCountdownExpired() } }
        return activity
    }

    /** A finger on the dice (the game's y points up). */
    private fun tapDice(activity: SnakesActivity) {
        val (x, y) = activity.game.dice.center()
        // The game's y points up and the view's y points down. A dice centre at y=700 in an 800 px
        // high view becomes a touch at y=100.
        val sy = activity.view.height - y
        val now = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point form a tap.
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, sy, 0))
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, sy, 0))
        idle(50)
    }

    /** The next roll of the engine's dice will be [value]. */
    private fun nextRoll(value: Int) {
        // Scans seeds 0..10000 for the first whose fresh java.util.Random gives nextInt(6)+1 ==
        // value, then seeds the dice's Random with it. A value outside 1..6 never matches, and
        // first throws NoSuchElementException.
        TurnRules.dice.random.setSeed((0L..10_000L).first { Random(it).nextInt(6) + 1 == value })
    }

    /** Seat 0's pawn on [square], then a tap on the dice rolling [value] on its turn. */
    private fun rollFrom(activity: SnakesActivity, square: Int, value: Int) {
        val room = activity.session as GameRoom2
        // The test waits until seat 0 is current, its countdown has expired and the game's own
        // state says it is the local turn, so the tap is accepted.
        await("my turn") { room.uiState.value.current == 0 && room.uiState.value.isLocalCountdownExpired() && activity.game.currentState?.isMyTurn == true }
        // Only seat 0's position is replaced; the other players are copied unchanged.
        room.state2 = room.state2.copy(players = room.state2.players.mapIndexed { i, p -> if (i == 0) p.copy(position = square) else p })
        // rollCount is read before the tap, so the wait below sees this roll applied, not an
        // earlier one.
        val rolls = room.state2.rollCount
        nextRoll(value)
        tapDice(activity)
        // !busy makes the helper return only after the move's animation and its ladder or snake
        // have finished.
        await("the roll played") { room.state2.rollCount > rolls && !room.uiState.value.busy }
    }

    /**
     * Collects the texts of every TextView under view, depth first.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun vsComputerATapRollsTheLadderClimbsTheComputerRollsAndSquare100WinsWithTheResults() {
        val intent = launchIntent("mode" to "ai", "cpu" to 1)
        // The view model writes the mode and a seat string into the intent's extras for the
        // activity.
        assertEquals("ai", intent.getStringExtra("snakes_mode"))
        assertEquals("Computer 1~1", intent.getStringExtra("snakes_seats"))
        val activity = start(intent)
        val room = activity.session as GameRoom2
        assertEquals(listOf(false, true), room.uiState.value.seats.map { it.isComputer })

        // From square 10 a roll of 3 lands on 13.
        rollFrom(activity, 10, 3)
        assertEquals("the pawn moves by the roll", 13, room.state2.players[0].position)
        // The computer rolls by itself once my turn is over.
        await("the computer's roll") { room.state2.players[1].position > 0 && room.state2.currentSeat == 0 }

        // 5 + 2 = 7, the ladder's foot.
        rollFrom(activity, 5, 2)
        assertEquals("the ladder's foot (7) leads to its top", 16, room.state2.players[0].position)
        // The drawn position must match the model's, 16, not the foot the roll reached.
        assertEquals(16, room.uiState.value.shown[0])

        // 96 + 4 = 100, the winning square.
        rollFrom(activity, 96, 4)
        await("the end") { room.uiState.value.phase == Phase.FINISHED }
        assertEquals(0, room.uiState.value.winner)
        await("the results") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val texts = textsOf(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue("$texts name the winner", texts.any { it.contains("You") })
        // load().last() is the entry queued most recently, this game's.
        val queued = OfflineResultRecorder.getQueue(app.context).load().last()
        assertEquals(Triple("snakes", "ai", true), Triple(queued.gameType, queued.mode, queued.won))

        // The results' leave button closes the game, and the screen hears the result.
        activity.resultsDialog!!.primaryAction()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun passAndPlayWithThreeSeatsTakesTurnsInOrderWithTheirNames() {
        val intent = launchIntent("mode" to "pass", "seats" to "Asha~0|Bina~0|Chetan~0")
        val activity = start(intent)
        val room = activity.session as GameRoom2
        assertEquals(listOf("Asha", "Bina", "Chetan"), room.uiState.value.seats.map { it.name })
        val turns = mutableListOf<Pair<Int, String>>()
        // Four turns over three seats wrap back to seat 0, checking the order cycles.
        repeat(4) {
            await("a turn") { !room.uiState.value.busy && room.uiState.value.isLocalCountdownExpired() && activity.game.currentState?.isMyTurn == true }
            turns += room.uiState.value.current to activity.hintView!!.text.toString()
            val before = room.state2.turn
            nextRoll(3)
            tapDice(activity)
            // The turn counter is watched here rather than rollCount.
            await("the roll played") { room.state2.turn > before }
        }
        assertEquals(listOf(0, 1, 2, 0), turns.map { it.first })
        // The hint line names whose turn it is.
        turns.drop(1).forEach { (seat, hint) -> assertTrue("$hint names seat $seat", hint.contains(listOf("Asha", "Bina", "Chetan")[seat])) }
    }

    @Test
    fun theTurnTimeComesFromTheServersGameConfig() {
        val activity = start(launchIntent("mode" to "ai", "cpu" to 1))
        // The stand-in's game config gives snakesTurnTimeout 20 s.
        await("the game config") { activity.getSharedPreferences("kw_snakes", Context.MODE_PRIVATE).getFloat("turn_seconds", 0f) == 20f }
        val room = activity.session as GameRoom2
        // The 20 s must reach the room exactly, hence a zero delta.
        assertEquals(20.0, room.turnTimeMultiplier, 0.0)
        rollFrom(activity, 10, 3)
        await("my next turn's clock") { room.state2.currentSeat == 0 && room.uiState.value.turnEndsAt > 0 }
        // The 20 s turn time shows as 20_000 ms on the clock once seat 0's next turn starts.
        assertEquals(20_000L, room.uiState.value.turnTotalMs)
    }

    @Test
    fun theScreenHearsTheResultAnOnlineRematchOpensANewRoomAnythingElseLeaves() {
        // An online friends' room with 4 players. The reducer passes the 4 on when it asks for a
        // new room.
        val viewModel = SnakesViewModel(
            SavedStateHandle(mapOf("mode" to "online", "room" to "r1", "online" to "friends", "players" to 4)), app.prefs, PreferencesTokenProvider(app.prefs),
        )
        val rooms = mutableListOf<Pair<Boolean?, Int?>>()
        var left = 0
        // The route content hands the reducer GameSeatLabelProvider kind 1 (a new room) and a NavAction (back).
        val reducer = SnakesResultReducer({ friends: Boolean?, players: Int? -> rooms += friends to players }, viewModel, { left++ }, 4)
        // Of the three results, only RESULT_OK with snakes_play_again_online asks for a new room,
        // as (true, 4). A RESULT_OK without data and a RESULT_CANCELED both go back.
        reducer(ActivityResult(Activity.RESULT_OK, Intent().putExtra("snakes_play_again_online", true)))
        reducer(ActivityResult(Activity.RESULT_OK, null))
        reducer(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(listOf<Pair<Boolean?, Int?>>(true to 4), rooms)
        // Two results went back: the OK without data and the cancelled one.
        assertEquals(2, left)
    }
}
