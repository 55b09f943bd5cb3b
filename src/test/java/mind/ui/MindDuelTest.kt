/*
 * Runs offline mind duels on MindDuelScreen with a MindViewModel from app.mindViewModel(route
 * pairs). start() sets the content and waits through awaitPlay for the DuelController. Tests read
 * the controller's state to work out right answers, type them with rule.type, and then check
 * scores, phase, shown texts, saved prefs and the offline result queue. The 480x1000 dp qualifier
 * fixes the screen size the node lookups rely on.
 */
package mind.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.chess.awaitMain
import app.ui.theme.AppTheme
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import game.Operators
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.cancel
import offline.OfflineResultRecorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The mind duel offline, on MindDuelScreen with MindViewModel built as the app builds it from the route's arguments:
 * against a bot (hisaab, jodo, yaad) and pass and play.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class MindDuelTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val app = StandInApp()
    /**
     * Kept so tearDown can cancel its scope.
     */
    private var vm: MindViewModel? = null
    /**
     * Counts onBack calls.
     */
    private var backs = 0

    @After
    fun tearDown() {
        vm?.viewModelScope?.cancel()
        app.shutdown()
    }

    /**
     * The pairs are the route's arguments, such as game, mode, bot or player names.
     */
    private fun start(vararg args: Pair<String, Any?>): DuelController {
        val model = app.mindViewModel(*args).also { vm = it }
        rule.setContent { AppTheme { MindDuelScreen(onBack = { backs++ }, appNavViewModel = { _, _ -> }, vm = model) } }
        // awaitPlay returns the controller once the duel is in play.
        return rule.awaitPlay(model)
    }

    /**
     * Evaluates the current question and turns the result into the text to type. It throws once
     * qIndex has passed the last question.
     */
    private fun answer(session: DuelController) =
        session.state.value.let { it.questions[it.qIndex].evaluate().toString() }

    @Test
    fun hisaabAgainstABotScoresRightAnswersOnlyAndTheWinnerBeatsTheBot() {
        val session = start("game" to "hisaab", "mode" to "ai", "bot" to "raju")
        // One right answer scores 1 for seat 0.
        rule.type(answer(session))
        assertEquals(1, session.state.value.seats[0].score)
        // A wrong answer leaves the score at 1 and raises wrongSeq to 1.
        rule.type(wrong(answer(session)))
        assertEquals(listOf(1, 1), session.state.value.let { listOf(it.seats[0].score, it.wrongSeq) })
        rule.onNodeWithText("?").assertExists()
        // Every question answered, the player is done and the duel ends with the higher score.
        while (session.state.value.qIndex < session.state.value.questions.size) rule.type(answer(session))
        awaitMain { session.state.value.phase == DuelPhase.FINISHED }
        // Seat 0 is the local player, so winner 0 means the player won.
        assertEquals(0, session.state.value.winner)
        rule.onNodeWithText("YOU WIN").assertExists()
        // The same prefs file the mind screens read.
        val prefs = app.context.getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE)
        // After this win, beaten_hisaab holds exactly {"NOVICE"}.
        assertEquals(setOf("NOVICE"), prefs.getStringSet("beaten_hisaab", null))
        // The recorder's queue must hold a won hisaab result in ai mode.
        assertTrue(OfflineResultRecorder.getQueue(app.context).load().any { it.gameType == "hisaab" && it.mode == "ai" && it.won })
        // The result's Leave leaves the duel.
        rule.onNodeWithText("Leave").performScrollTo().performClick()
        assertEquals(1, backs)
    }

    @Test
    fun aJodoPuzzleHasOneSolutionAndFillingItInSolvesIt() {
        val session = start("game" to "jodo", "mode" to "ai", "bot" to "pinky")
        // A jodo duel has a puzzle, and !! fails otherwise.
        val puzzle = session.state.value.puzzle!!
        // The indices of the cells the player must fill.
        val blanks = puzzle.freeCellIndices()
        val solutions = Ref.IntRef()
        // Counts the solutions into the IntRef. The arguments are the blanks, the puzzle, a copy
        // of the given cells as the working grid, the tray, one used flag per tray tile, and depth
        // 0.
        Operators.searchPermutations(solutions, blanks, puzzle, ArrayList(puzzle.given), puzzle.tray, BooleanArray(puzzle.tray.size), 0)
        assertEquals(1, solutions.element)
        // Each tray tile goes to the first empty cell: the tray's last enabled tile of the cell's value.
        fun place(cell: Int) =
            rule.onAllNodes(hasText(puzzle.solution!![cell].toString()) and hasClickAction() and isEnabled()).onLast().performClick()
        // Places one tile, then Undo must leave all 9 slots at -1, meaning no tray tile is placed.
        place(blanks[0])
        rule.onNodeWithText("Undo").performClick()
        assertEquals(List(9) { -1 }, session.state.value.slots)
        // Redo puts the single placement back.
        rule.onNodeWithText("Redo").performClick()
        assertEquals(1, session.state.value.filledCount())
        // Clear removes every placed tile.
        rule.onNodeWithText("Clear").performClick()
        assertEquals(0, session.state.value.filledCount())
        for (cell in blanks) {
            place(cell)
        }
        // Rebuilds the grid: a slot of 0 or more names a tray index, so slot 4 gives tray[4], and
        // -1 keeps the given value. The result must equal the solution.
        assertEquals(puzzle.solution, session.state.value.slots.mapIndexed { i, s -> if (s >= 0) puzzle.tray[s] else puzzle.given[i] })
        awaitMain { session.state.value.phase == DuelPhase.FINISHED }
        // The progress counter reads filled/blank, for example "5/5".
        rule.onNodeWithText("${blanks.size}/${blanks.size}").assertExists()
        rule.onNodeWithText("YOU WIN").assertExists()
    }

    @Test
    fun aWrongYaadTapFailsTheRoundAtOnce() {
        val session = start("game" to "yaad", "mode" to "ai", "bot" to "raju")
        // Taps only count once the round is in its input step.
        awaitMain { session.state.value.yaadStep == CellStatus.INPUT }
        val round = session.state.value.round!!
        // The grid's cells are the last enabled buttons on screen, in order.
        val buttons = rule.onAllNodes(hasClickAction() and isEnabled())
        // The first grid index not in the round's cells. For example, with grid 3 and cells [0,
        // 4], miss is 1.
        val miss = (0 until round.grid * round.grid).first { it !in round.cells }
        // With 20 enabled buttons and grid 3, cell 1 is button 20 - 9 + 1 = 12.
        buttons[buttons.fetchSemanticsNodes().size - round.grid * round.grid + miss].performClick()
        // One wrong tap fails the round at once and leaves the seat with 2 lives.
        assertEquals(CellStatus.FAILED, session.state.value.yaadStep)
        assertEquals(2, session.state.value.seats[0].lives)
        rule.onNodeWithText("Wrong tile!").assertExists()
    }

    @Test
    fun passAndPlayHandsTheDeviceOverBetweenTheTwoNames() {
        // Pass-and-play takes the two names from p1 and p2.
        val session = start("game" to "hisaab", "mode" to "pass", "p1" to "Asha", "p2" to "Bina")
        rule.onNodeWithText("Asha").assertExists()
        // Asha skips the first question, then answers the rest.
        rule.onNodeWithText("Mix").performClick()
        while (session.state.value.qIndex < session.state.value.questions.size) rule.type(answer(session))
        // After the first player's last answer the duel waits for the hand-over.
        awaitMain { session.state.value.phase == DuelPhase.HANDOFF }
        rule.onNodeWithText("Pass the phone to Bina").assertExists()
        // The hand-over screen shows the first player's score, which the test expects to be 29.
        rule.onNodeWithText("Asha scored 29").assertExists()
        rule.onNodeWithText("Continue").performClick()
        // Waits on the same view model. The session read afterwards is the controller from
        // start(), which carries on with the seats reordered.
        rule.awaitPlay(vm!!)
        // The seats are now in Bina, Asha order.
        assertEquals(listOf("Bina", "Asha"), session.state.value.seats.map { it.name })
        // Bina gets the same questions and answers them all.
        while (session.state.value.qIndex < session.state.value.questions.size) rule.type(answer(session))
        awaitMain { session.state.value.phase == DuelPhase.FINISHED }
        // Bina answered every question and Asha skipped one, so Bina wins.
        rule.onNodeWithText("BINA WINS").assertExists()
        assertEquals(0, backs)
    }
}
