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
import com.zalritec.khelwala.core.game.state.GamePhase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import offline.OfflineResultQueue
import offline.SharedPrefsStore
import org.json.JSONArray
import org.json.JSONObject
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
    private val app = StandInApp()

    @After
    fun tearDown() = app.shutdown()

    private fun idle(ms: Long = 100) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun await(what: String, steps: Int = 600, condition: () -> Boolean) {
        repeat(steps) {
            if (condition()) return
            idle(50)
        }
        error("Timed out waiting for $what")
    }

    /** A finger on the game's view at the game's point ([x], [y] up from the bottom). */
    private fun tap(activity: GameActivity, x: Float, y: Float) {
        val sy = activity.view.height - y
        val now = SystemClock.uptimeMillis()
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, sy, 0))
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, sy, 0))
        idle(50)
    }

    private fun tapDice(activity: GameActivity) {
        val (x, y) = activity.ludoGame.diceRenderer.center()
        tap(activity, x, y)
    }

    private fun tapPawn(activity: GameActivity, pawnId: Int) {
        val pawn = activity.stateManager.getCurrentState().getPawn(pawnId)!!
        val (x, y) = activity.ludoGame.boardRenderer.gridToScreen(pawn.gridX, pawn.gridY)
        tap(activity, x, y)
    }

    /** Home's vs-computer start, and the game activity on the intent launchAiGame builds from it. */
    private fun startVsComputer(): GameActivity {
        val viewModel = app.homeViewModel()
        viewModel.intent(transformer = CreateAiGameIntent(viewModel, 2))
        var event: NavigateToAIGame? = null
        await("the game to open") {
            event = runBlocking { withTimeoutOrNull(20) { viewModel.container.sideEffectFlow.first { it is NavigateToAIGame } as NavigateToAIGame } } ?: event
            event != null
        }
        val game = event!!.aiGameResult
        OfflineRooms.rooms[game.roomId]!!.config.second.random.setSeed(SIX_FIRST)
        val players = JSONArray(game.room.players.map { JSONObject().put("userId", it.userId).put("isAI", it.isAI).put("color", it.color) })
        val intent = Intent(app.context, GameActivity::class.java)
            .putExtra("room_id", game.roomId).putExtra("game_id", game.gameId).putExtra("auth_token", "offline")
            .putExtra("user_id", game.room.players.first { !it.isAI }.userId).putExtra("ws_url", "https://ws.game.example")
            .putExtra("pass_and_play", false).putExtra("is_ai_game", true).putExtra("ai_players_json", players.toString())
            .putExtra("player_count", game.room.players.size).putExtra("current_turn", game.room.currentTurn)
        val activity = Robolectric.buildActivity(GameActivity::class.java, intent).setup().get()
        await("the game") { activity.stateManager.getCurrentState().phase == GamePhase.PLAYING }
        return activity
    }

    @Test
    fun vsComputerTheDiceRollsASixFreesAPawnTheComputerPlaysAndTheClockEndsTheGameByScore() {
        val activity = startVsComputer()
        val state = { activity.stateManager.getCurrentState() }
        await("my turn") { state().canRollDiceComputed }
        tapDice(activity)
        await("the six") { state().diceValue == 6 && state().movablePawns.isNotEmpty() }
        tapPawn(activity, 0)
        await("my pawn to leave its start") { state().getPawn(0)?.pathIndex == 6 }
        // The computer plays by itself once my turn is over.
        val botStart = state().pawns.filter { it.playerPosition == 1 }.map { it.pathIndex }
        await("the computer's move", steps = 2000) {
            if (state().canRollDiceComputed && activity.ludoGame.animatingPawn == null) tapDice(activity)
            else if (state().canMove && activity.ludoGame.animatingPawn == null) tapPawn(activity, state().movablePawns.first())
            state().pawns.filter { it.playerPosition == 1 }.map { it.pathIndex } != botStart
        }
        // Play on until the game clock runs out.
        await("the end of the game", steps = 20_000) {
            if (state().canRollDiceComputed && activity.ludoGame.animatingPawn == null) tapDice(activity)
            else if (state().canMove && activity.ludoGame.animatingPawn == null) tapPawn(activity, state().movablePawns.first())
            state().phase == GamePhase.FINISHED
        }
        idle(500)
        val players = state().players
        val best = players.maxByOrNull { it.score }!!
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog != null && dialog.isShowing)
        val texts = textsOf(dialog!!.window!!.decorView)
        assertTrue("$texts should name ${best.name}", texts.any { it.contains(best.name) })
        assertEquals(best.position, state().winner)
        val queued = OfflineResultQueue(SharedPrefsStore(0, app.context)).load().single()
        assertEquals("ludo" to "ai", queued.gameType to queued.mode)
        assertEquals(best.id == state().localPlayerId, queued.won)
    }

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
