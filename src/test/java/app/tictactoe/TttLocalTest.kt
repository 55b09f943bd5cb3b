/*
 * Drives the tic-tac-toe screen under Robolectric through a view model built from route arguments,
 * tapping board cells by position and reading the match that start returns. Each test calls start
 * once, and start keeps the view model for tearDown. Expected texts are resolved from resources,
 * so they follow the string values and are not literals.
 */
package app.tictactoe

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.chess.awaitMain
import app.testing.screenRule
import app.tictactoe2.Mark
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tttplay.TttMatch

/** Tic-tac-toe against the computer and at one device: tttScreen with TttViewModel built as the app builds it. */
@RunWith(RobolectricTestRunner::class)
class TttLocalTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    /**
     * Set by start so that tearDown can cancel its scope; it stays null if a test fails before
     * building one, hence the safe calls.
     */
    private var viewModel: TttViewModel? = null

    @After
    fun tearDown() {
        viewModel?.viewModelScope?.cancel()
        app.shutdown()
    }

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /**
     * The pairs become the SavedStateHandle entries the view model reads, such as mode and diff.
     * The first non-null ui state is the match that every later assertion reads.
     */
    private fun start(vararg args: Pair<String, Any?>): TttMatch {
        val vm = app.tttViewModel(*args).also { viewModel = it }
        rule.setContent { AppTheme { tttScreen(onBack = { }, onNavigateToFriends = { }, model = vm) } }
        awaitMain(TIMEOUT) { vm.uiState.value != null }
        return vm.uiState.value!!
    }

    private fun board() = rule.onNodeWithContentDescription(text(R.string.ttt_title))

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theHardComputerBlocksAnOpenLineAndTakesItsWinningCell() {
        val game = start("mode" to "ai", "diff" to "HARD")
        // The player holds X and opens in corner 0; the computer's reply is awaited before each
        // next tap.
        board().tapCell(0)
        // Against a corner, the centre is its only move that doesn't lose.
        awaitMain(TIMEOUT) { game.state.value.board[4] == Mark.O }
        board().tapCell(1)
        // 0 and 1 leave 2 open: blocked.
        awaitMain(TIMEOUT) { game.state.value.board[2] == Mark.O }
        // X now holds 0, 1 and 8 against O on 2 and 4, so O completing 2-4-6 ends the game.
        board().tapCell(8)
        // 2 and 4 leave 6 open for the computer: taken.
        awaitMain(TIMEOUT) { game.state.value.phase == GameStatus.FINISHED }
        assertEquals(listOf(2, 4, 6), game.state.value.winLine)
        assertEquals(Mark.O, game.state.value.board[6])
        rule.waitUntil(TIMEOUT) { shown(text(R.string.status_you_lose)) }
        // The computer's win is counted in wins1, the second seat's count.
        assertEquals(1, game.state.value.wins1)
    }

    @Test
    fun passAndPlayCountsAWinAndADrawOverTwoRounds() {
        val game = start("mode" to "pass", "p1" to "Ravi", "p2" to "Meena")
        // Ravi (X) takes the top row.
        for (cell in listOf(0, 3, 1, 4, 2)) board().tapCell(cell)
        rule.waitUntil(TIMEOUT) { shown(text(R.string.game_play_again)) }
        assertEquals(true, shown(text(R.string.status_winner, "Ravi")))
        rule.onNodeWithText(text(R.string.game_play_again)).performClick()
        // After the replay, the header reads round 2 with 0 draws; the same header with 1 later
        // marks the draw.
        rule.waitUntil(TIMEOUT) { shown(text(R.string.room_round, 2) + "  ·  " + text(R.string.ttt_draws) + " 0") }
        // The marks swap: Meena plays X and opens; the board fills with no line.
        assertEquals("Meena", game.state.value.seatFor(Mark.X)?.name)
        for (cell in listOf(0, 1, 2, 4, 3, 5, 7, 6, 8)) board().tapCell(cell)
        rule.waitUntil(TIMEOUT) { shown(text(R.string.room_round, 2) + "  ·  " + text(R.string.ttt_draws) + " 1") }
        assertEquals(true, shown(text(R.string.status_draw)))
        // The marks swapped, yet the first round's win stays in wins0: wins are kept per seat, not
        // per mark.
        assertEquals(listOf(1, 0), listOf(game.state.value.wins0, game.state.value.wins1))
    }

    private companion object {
        /** Waits allow for a busy machine. */
        const val TIMEOUT = 30_000L
    }
}
