package app.game3

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import androidx.lifecycle.SavedStateHandle
import app.account.StandInApp
import app.auth2.PreferencesTokenProvider
import app.bot.SuccessResult
import app.chess.awaitMain
import com.zalritec.khelwala.core.game.snakes.SnakesActivity
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.games.snakes.SnakesViewModel
import kotlinx.coroutines.runBlocking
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

/** Online snakes: two users, each in the snakes activity the snakes screen launches, in one stand-in room, with voice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class SnakesOnlineTest {
    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    private val controllers = mutableListOf<ActivityController<SnakesActivity>>()

    @After
    fun tearDown() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        app.shutdown()
    }

    /** The snakes screen's launch for the user the device's store holds, and the activity on it. */
    private fun open(roomId: String): SnakesActivity {
        val viewModel = SnakesViewModel(
            SavedStateHandle(mapOf("mode" to "online", "room" to roomId, "online" to "friends", "players" to 2, "voice" to true)),
            app.prefs, PreferencesTokenProvider(app.prefs),
        )
        awaitMain(TIMEOUT) { viewModel.uiState.value != null }
        @Suppress("UNCHECKED_CAST")
        val intent = (viewModel.uiState.value as (Context) -> Intent)(app.context)
        assertEquals("online" to roomId, intent.getStringExtra("snakes_mode") to intent.getStringExtra("snakes_room"))
        return Robolectric.buildActivity(SnakesActivity::class.java, intent).also { controllers += it }.setup().get()
    }

    private fun tapDice(activity: SnakesActivity) {
        val (x, y) = activity.game.dice.center()
        val sy = activity.view.height - y
        val now = SystemClock.uptimeMillis()
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, sy, 0))
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, sy, 0))
    }

    @Test
    fun twoUsersInOneRoomSeeTheSamePositionsAfterEachRoll() {
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "snakes") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        val asha = open(roomId)
        runBlocking {
            app.prefs.saveTokens(bina.accessToken, bina.refreshToken, System.currentTimeMillis() + 3_600_000L)
            app.prefs.saveUser(bina.id, "Bina", "", null)
        }
        val binas = open(roomId)
        val players = listOf(asha, binas)
        val ui = { activity: SnakesActivity -> activity.session.uiState.value }
        awaitMain(TIMEOUT) { players.all { ui(it).phase == Phase.PLAYING && ui(it).seats.size == 2 } }

        // The room's creator rolls first; each roll is a tap on the dice in the game of the player on turn (a six
        // gives its roller another turn), until both pawns are on the board.
        var rolls = 0
        while (app.server.snakesPositions(roomId).any { it == 0 }) {
            var roller: SnakesActivity? = null
            awaitMain(TIMEOUT) {
                roller = players.firstOrNull { ui(it).canRoll() && it.game.currentState?.isMyTurn == true }
                roller != null
            }
            if (rolls++ == 0) assertTrue(roller === asha)
            val shownRolls = players.map { ui(it).diceSeq }
            tapDice(roller!!)
            // Each game has shown this roll (a third six in a row moves no pawn) and the server's positions.
            awaitMain(TIMEOUT) {
                val server = app.server.snakesPositions(roomId)
                players.zip(shownRolls).all { (player, rolled) -> ui(player).let { it.diceSeq > rolled && it.shown == server && !it.busy } }
            }
        }
        val positions = app.server.snakesPositions(roomId)
        assertTrue(positions.all { it > 0 })
        assertEquals(positions, ui(asha).shown)
        // A friends' room with voice: each game set up its voice chat with the server's ICE servers.
        assertTrue(players.all { it.voiceSession != null })
        // The mic button mutes the voice chat.
        val mic = java.util.ArrayList<android.view.View>().also { asha.window.decorView.findViewsWithText(it, app.context.getString(com.zalritec.khelwala.R.string.voice_chat), android.view.View.FIND_VIEWS_WITH_TEXT) }
        mic[0].performClick()
        assertTrue(asha.voiceSession!!.muted)
    }

    @Test
    fun aRoomThatIsNotThereShowsTheErrorDialogAndBackLeaves() {
        val activity = open("no-such-room")
        awaitMain(TIMEOUT) { activity.game.errorDialog.visible }
        assertEquals(Phase.ERROR, activity.session.uiState.value.phase)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    private companion object {
        /** The sockets and the server's engine run in real time, beside the drawing frames (allowing for a busy machine). */
        const val TIMEOUT = 60_000L
    }
}
