/*
 * Drives ChessScreen under Robolectric in "ai" mode (against the engine) and "pass" mode (two
 * players at one device). Each test calls start, which builds the view model, sets the content,
 * waits for uiState and returns the ChessActions whose state the assertions read. Board taps go
 * through tapSquare, which splits the board node's bounds into an 8×8 grid. awaitMain keeps the
 * main looper running while the engine works off the main thread.
 */
package app.chess

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.testing.screenRule
import app.ui.theme.AppTheme
import chess.Outcome
import chess.Piece
import chess.PieceType
import chess.Player2
import chess.Reason
import chess.ReasonType
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import kotlinx.coroutines.cancel
import offline.OfflineResultRecorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Chess against the computer and at one device: ChessScreen with ChessViewModel built as the app builds it. */
@RunWith(RobolectricTestRunner::class)
class ChessLocalTest {
    @get:Rule
    val rule = screenRule()

    /**
     * Gives the context, prefs and result queue that the view model and assertions share; tearDown
     * shuts it down.
     */
    private val app = StandInApp()
    /**
     * Kept so tearDown can cancel its scope; it stays null if a test never calls start.
     */
    private var viewModel: ChessViewModel? = null
    /**
     * Counts onBack calls from the screen; a confirmed resignation raises it to 1.
     */
    private var backs = 0

    @After
    fun tearDown() {
        // No ViewModelStore owns this view model, so nothing else cancels its scope; cancelling it
        // stops its coroutines before the app is shut down.
        viewModel?.viewModelScope?.cancel()
        app.shutdown()
    }

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /**
     * The pairs become the SavedStateHandle entries the route would pass ("mode", "diff", "side",
     * "p1", "p2"). This sets the content, so it must run before any board() lookup.
     */
    private fun start(vararg args: Pair<String, Any?>): ChessActions {
        val vm = app.chessViewModel(*args).also { viewModel = it }
        rule.setContent { AppTheme { ChessScreen(onBack = { backs++ }, onNavigateToFriends = { }, model = vm) } }
        // uiState stays null until the view model has built its game; the `!!` below relies on
        // this wait.
        awaitMain { vm.uiState.value != null }
        return vm.uiState.value!!
    }

    private fun board() = rule.onNodeWithContentDescription(text(R.string.board_game))

    @Test
    fun aTappedMoveIsPlayedTheComputerAnswersAndUndoTakesBothBack() {
        val game = start("mode" to "ai", "diff" to "EASY", "side" to -1)
        // Squares are numbered rank·8 + file from a1 = 0: e2 is 1·8+4 = 12, e3 is 20 and e4 is 28.
        board().tapSquare("e2")
        // The pawn's legal targets are shown: e3 and e4.
        assertEquals(listOf(20, 28), game.state.value.targets.map { it.to }.sorted())
        board().tapSquare("e4")
        // A second SAN entry means the computer has answered, so it is white's turn again.
        awaitMain { game.state.value.san.size == 2 }
        rule.onNodeWithText("1. e4 ${game.state.value.san[1]}").assertExists()
        assertEquals(Player2.WHITE, game.state.value.sideToMove)
        // Undo takes back the computer's reply and the human's move, so the list empties and e2
        // (index 12) holds the white pawn again.
        rule.onNodeWithText(text(R.string.undo)).performClick()
        awaitMain { game.state.value.san.isEmpty() }
        assertEquals(Piece(PieceType.PAWN, Player2.WHITE), game.state.value.board[12])
    }

    @Test
    fun resigningAsksFirstThenTheComputerWinsAndTheGameIsRecorded() {
        val game = start("mode" to "ai", "diff" to "EASY", "side" to -1)
        rule.onNodeWithText(text(R.string.resign)).performClick()
        rule.onNodeWithText(text(R.string.forfeit_sheet_text_self)).assertExists()
        rule.onNodeWithText(text(R.string.forfeit_confirm)).performClick()
        // Confirming the forfeit leaves the screen through onBack.
        rule.waitUntil(15_000) { backs == 1 }
        assertEquals(Reason(Outcome.BLACK_WINS, ReasonType.RESIGNATION), game.state.value.result)
        // The queue is the app's one instance, shared by the tests of this run; this game is the only "ai" one.
        val recorded = { OfflineResultRecorder.getQueue(app.context).load().filter { it.mode == "ai" } }
        // The result is queued asynchronously after the game ends, so the test waits for it before
        // checking it.
        awaitMain { recorded().isNotEmpty() }
        assertEquals(listOf("chess", false, 2), recorded().single().let { listOf(it.gameType, it.won, it.players) })
    }

    @Test
    fun passAndPlayReachesFoolsMateAndShowsTheWinner() {
        start("mode" to "pass", "p1" to "Ravi", "p2" to "Meena")
        board().move("f2", "f3")
        board().move("e7", "e5")
        board().move("g2", "g4")
        board().move("d8", "h4")
        // runCatching turns a failed lookup into false, so waitUntil polls until the winner's
        // status appears.
        rule.waitUntil(15_000) { runCatching { rule.onNodeWithText(text(R.string.status_winner, "Meena")).assertExists() }.isSuccess }
        rule.onNodeWithText(text(R.string.reason_checkmate)).assertExists()
        rule.onNodeWithText("2. g4 Qh4#").assertExists()
    }

    @Test
    fun aPawnOnTheLastRankAsksForItsPieceAndBecomesIt() {
        val game = start("mode" to "pass")
        // White's a-pawn captures on b5, a6 and b7 while black moves in between; the last black
        // move hands the turn back to white.
        for ((from, to) in listOf("a2" to "a4", "b7" to "b5", "a4" to "b5", "a7" to "a6", "b5" to "a6", "c8" to "b7", "a6" to "b7", "b8" to "c6")) {
            board().move(from, to)
        }
        // b7 takes the rook on a8 (index 7·8+0 = 56), which opens the promotion prompt.
        board().move("b7", "a8")
        rule.onNodeWithText(text(R.string.chess_promotion_title)).assertExists()
        rule.onNodeWithContentDescription(PieceType.KNIGHT.name).performClick()
        // Waits until both the piece is placed and the prompt has closed; the move number 5
        // matches white's fifth move.
        rule.waitUntil(15_000) { game.state.value.board[56] != null && game.state.value.promotion == null }
        assertEquals(Piece(PieceType.KNIGHT, Player2.WHITE), game.state.value.board[56])
        rule.onNodeWithText("5. bxa8=N").assertExists()
    }

    @Test
    fun aDrawAtOneDeviceIsAgreedAtOnce() {
        start("mode" to "pass")
        // In this mode nothing asks the opponent; the draw status follows the tap.
        rule.onNodeWithText(text(R.string.draw)).performClick()
        rule.waitUntil(15_000) { runCatching { rule.onNodeWithText(text(R.string.status_draw)).assertExists() }.isSuccess }
    }
}
