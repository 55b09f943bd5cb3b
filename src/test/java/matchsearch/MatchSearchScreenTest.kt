/*
 * Runs MatchSearchScreen against app.server's matchmaking queue with a MatchSearchViewModel from
 * app.matchSearchViewModel(mode, game). The tests advance the main looper's clock with
 * ShadowLooper to reach timed behaviour: the periodic poll, the delayed game launch, the widened
 * search and the computer offer. onPlayGame writes its arguments into launched, and onBack counts
 * into backs. app.server.queued is read directly to see who is waiting.
 */
package matchsearch

import android.os.SystemClock
import androidx.compose.ui.test.assertCountEquals
import androidx.test.espresso.Espresso
import app.bot.SuccessResult
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import kotlinx.coroutines.cancel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Quick match with MatchSearchViewModel built as the app builds it, against the stand-in server and its socket. */
@RunWith(RobolectricTestRunner::class)
class MatchSearchScreenTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    private var viewModel: MatchSearchViewModel? = null
    /**
     * Holds roomId, playersJson, seats, turn and gameType once a match launches, and stays null
     * before that.
     */
    private var launched: List<Any>? = null
    private var backs = 0

    @After
    fun tearDown() {
        viewModel?.viewModelScope?.cancel()
        app.shutdown()
    }

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    private fun search(mode: String = "2P", game: String = "chess"): MatchSearchViewModel {
        // Stored so tearDown can cancel its scope.
        val vm = app.matchSearchViewModel(mode, game).also { viewModel = it }
        rule.setContent {
            AppTheme {
                MatchSearchScreen(
                    onPlayGame = { roomId, playersJson, seats, turn, gameType -> launched = listOf(roomId, playersJson, seats, turn, gameType) },
                    onBack = { backs++ },
                    onPlayCpu = { _, _ -> },
                    vm = vm,
                )
            }
        }
        return vm
    }

    /**
     * Delegates to app.testing's waitForText with a 15 s limit.
     */
    private fun waitForText(text: String) = rule.waitForText(text, 15_000)

    @Test
    fun theFirstInTheQueueIsPairedThroughMatchFoundAndStartsTheGame() {
        search()
        // Uses SystemClock.uptimeMillis, the clock the looper advances, so the elapsed time below
        // measures simulated time.
        val start = SystemClock.uptimeMillis()
        // app.server.queued lists the waiting user ids. The wait ends when only app.me is waiting.
        rule.waitFor(15_000) { app.server.queued == listOf(app.me.id) }
        // The screen shows its title in upper case, so the expected string is uppercased too.
        rule.onNodeWithText(text(R.string.match_search_title).uppercase()).assertExists()
        // bina joins the queue through the API as the second player for the same mode and game.
        runBlocking { app.games(bina).joinQueue(GameMode.TWO_PLAYER, "chess") }
        waitForText(text(R.string.match_found_title).uppercase())
        waitForText("Bina")
        // Found before the first 2 s poll was due: the socket's match_found made it poll at once.
        assertTrue(SystemClock.uptimeMillis() - start < 2_000)
        // The found screen is shown, but the game has not launched yet.
        assertNull(launched)
        // Advances the clock 2 500 ms, after which the launch callback is expected to fire.
        ShadowLooper.idleMainLooper(2_500, TimeUnit.MILLISECONDS)
        rule.waitFor(15_000) { launched != null }
        // Destructures the List through its component1 to component5.
        val (roomId, playersJson, seats, turn, gameType) = launched!!
        assertEquals(listOf(2, 0, "chess"), listOf(seats, turn, gameType))
        val players = JSONArray(playersJson as String)
        // Both user ids must be in the players JSON. Sorting makes the check ignore their order.
        assertEquals(listOf(bina.id, app.me.id).sorted(), (0 until players.length()).map { players.getJSONObject(it).getString("userId") }.sorted())
        // bina's own poll must name the same room that app.me was launched into.
        assertEquals(roomId, runBlocking { (app.games(bina).pollMatchStatus(GameMode.TWO_PLAYER, "chess") as SuccessResult).data.roomId })
    }

    @Test
    fun theSecondInTheQueueFindsTheMatchByPollingAndShowsMyRank() {
        // Records a game that bina won against app.me before the search starts. The screen is then
        // expected to show "#2".
        app.play(winner = bina, loser = app.me)
        // bina queues first, so app.me's join completes the pair.
        runBlocking { app.games(bina).joinQueue(GameMode.TWO_PLAYER, "ludo") }
        search(game = "ludo")
        waitForText("#2")
        // The server pairs the two on app.me's join, which empties the queue.
        rule.waitFor(15_000) { app.server.queued.isEmpty() }
        // The clock moves on until the next 2 s poll, however late the join's answer schedules it.
        val found = text(R.string.match_found_title).uppercase()
        rule.waitFor(15_000) {
            // Each check advances the clock 500 ms until the next poll shows the found title.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            rule.onAllNodesWithText(found).fetchSemanticsNodes().isNotEmpty()
        }
        waitForText("Bina")
    }

    @Test
    fun backLeavesTheQueue() {
        search()
        rule.waitFor(15_000) { app.server.queued == listOf(app.me.id) }
        // The back press must leave the queue as well as call onBack once.
        Espresso.pressBack()
        rule.waitFor(15_000) { app.server.queued.isEmpty() }
        assertEquals(1, backs)
    }

    @Test
    fun theSearchWidensAndThenOffersTheComputer() {
        // Captures onPlayCpu's game and extra arguments.
        var cpu: Pair<String, String>? = null
        // Builds its own screen rather than calling search(), so onPlayCpu can be recorded.
        val vm = app.matchSearchViewModel("4P", "snakes").also { viewModel = it }
        rule.setContent {
            AppTheme { MatchSearchScreen(onPlayGame = { _, _, _, _, _ -> }, onBack = { backs++ }, onPlayCpu = { g, c -> cpu = g to c }, vm = vm) }
        }
        rule.waitFor(15_000) { app.server.queued == listOf(app.me.id) }
        rule.onNodeWithText(text(R.string.match_search_title_four).uppercase()).assertExists()
        // 16 s without a match brings the still-searching text. The computer option is not offered
        // yet.
        ShadowLooper.idleMainLooper(16_000, TimeUnit.MILLISECONDS)
        waitForText(text(R.string.match_search_still_searching).uppercase())
        rule.onAllNodesWithText(text(R.string.match_play_cpu)).assertCountEquals(0)
        // A further 20 s makes the computer option appear.
        ShadowLooper.idleMainLooper(20_000, TimeUnit.MILLISECONDS)
        rule.onNodeWithText(text(R.string.match_play_cpu)).performClick()
        rule.waitFor(15_000) { cpu != null }
        // The computer game receives the game key and a JSON extra carrying the mode.
        assertEquals("snakes" to """{"mode":"4P"}""", cpu)
        // Choosing the computer also takes app.me out of the queue.
        rule.waitFor(15_000) { app.server.queued.isEmpty() }
    }
}
