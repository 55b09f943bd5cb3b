/*
 * Puts two MindViewModels, one per user, side by side in one composition, both joined to one
 * server room. Box test tags "A" and "B" scope each node query to one player's pane. The first
 * model is built under app.me's saved login. The saved tokens and user are then switched to bina
 * before the second model is built. Tests check that questions are shared, that scoring and the
 * server's question index move together, that a first jodo solve wins and saves a rating, and that
 * an unknown room shows an error.
 */
package mind.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.bot.SuccessResult
import app.chess.awaitMain
import app.testing.screenRule
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.games.mind.MindViewModel
import game.Operators
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The online mind duel: Asha (who made the room) and Bina, each on a MindDuelScreen with MindViewModel built as the
 * app builds it, side by side, joined to one hisaab room of the stand-in server, whose questions come from the app's
 * generator and whose checks are the app's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1000dp")
class MindOnlineTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    /**
     * Every model added here has its scope cancelled in tearDown.
     */
    private val models = mutableListOf<MindViewModel>()

    @After
    fun tearDown() {
        models.forEach { it.viewModelScope.cancel() }
        app.shutdown()
    }

    @Test
    fun bothPlayersGetTheSameQuestionAndTheFirstRightAnswerScoresForItsSender() {
        // app.me creates the room and bina joins through the API. The block returns the room id.
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "hisaab") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        // Both models get the same route arguments, voice included.
        val args = arrayOf("game" to "hisaab", "mode" to "online", "room" to roomId, "voice" to true, "online" to "friends")
        models += app.mindViewModel(*args)
        // Waits for the first model's uiState before the saved login changes, so that model is set
        // up as app.me and the next one as bina.
        awaitMain { models[0].uiState.value != null }
        runBlocking {
            // Saves bina's tokens with an expiry one hour ahead.
            app.prefs.saveTokens(bina.accessToken, bina.refreshToken, System.currentTimeMillis() + 3_600_000L)
            app.prefs.saveUser(bina.id, "Bina", "", null)
        }
        models += app.mindViewModel(*args)
        rule.setContent {
            AppTheme {
                Row {
                    models.forEachIndexed { i, vm ->
                        Box(Modifier.weight(1f).fillMaxHeight().testTag(if (i == 0) "A" else "B")) {
                            MindDuelScreen(onBack = {}, appNavViewModel = { _, _ -> }, vm = vm)
                        }
                    }
                }
            }
        }
        // Waits for both duels to be in play and names their controllers.
        val (asha, binas) = models.map { rule.awaitPlay(it) }
        val question = asha.state.value.questions[0]
        assertEquals(asha.state.value.questions, binas.state.value.questions)
        // The question as shown: a, the operator's symbol and b, separated by spaces.
        val shown = "${question.a} ${Operators.symbolFor(question.op)} ${question.b}"
        for (tag in listOf("A", "B")) {
            assertTrue(rule.onAllNodes(hasText(shown) and hasAnyAncestor(hasTestTag(tag))).fetchSemanticsNodes().isNotEmpty())
            // With voice on, each screen has its mic (the chess step's voice chat over this room's socket).
            rule.onNode(hasContentDescription(app.context.getString(R.string.voice)) and hasAnyAncestor(hasTestTag(tag))).assertExists()
        }

        // The answer is typed in A's pane only.
        rule.type(question.evaluate().toString(), hasAnyAncestor(hasTestTag("A")))
        // Bina's view of the remote seat must reach 1.
        awaitMain { binas.state.value.seats.firstOrNull { !it.isLocal }?.score == 1 }
        // The server moved its question index on to 1.
        assertEquals(1, app.server.mindQuestionIndex(roomId))
        // Bina is moved on to the next question; her score stays 0.
        assertEquals(1, binas.state.value.qIndex)
        assertEquals(0, binas.state.value.seats.first { it.isLocal }.score)
        assertEquals(1, asha.state.value.seats.first { it.isLocal }.score)

        val next = binas.state.value.questions[1]
        // Bina answers the next question from her own pane.
        rule.type(next.evaluate().toString(), hasAnyAncestor(hasTestTag("B")))
        // Asha's view of the remote seat must reach 1 in turn.
        awaitMain { asha.state.value.seats.firstOrNull { !it.isLocal }?.score == 1 }
        // The second right answer moves the server's index on to 2.
        assertEquals(2, app.server.mindQuestionIndex(roomId))
    }

    @Test
    fun solvingTheJodoPuzzleFirstWinsTheDuelAndKeepsTheNewRating() {
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "jodo") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        // Only one model is built here. bina is in the room only through the API join.
        models += app.mindViewModel("game" to "jodo", "mode" to "online", "room" to roomId)
        rule.setContent { AppTheme { MindDuelScreen(onBack = {}, appNavViewModel = { _, _ -> }, vm = models[0]) } }
        val session = rule.awaitPlay(models[0])
        val puzzle = session.state.value.puzzle!!
        // The server keeps the solution; the tray's values, tried in every order, give it.
        val free = puzzle.freeCellIndices()
        // Takes the first free cell still holding 0 and tries each distinct remaining tray value
        // there. left - v removes one occurrence of v. With no free cell left, the grid is
        // returned only if fillAndCheck accepts a copy of it.
        fun solve(cells: List<Int>, left: List<Int>): List<Int>? {
            val i = free.firstOrNull { cells[it] == 0 } ?: return cells.takeIf { puzzle.fillAndCheck(ArrayList(it)) }
            return left.distinct().firstNotNullOfOrNull { v -> solve(cells.toMutableList().also { it[i] = v }, left - v) }
        }
        // Starts from nine zeros, and !! fails if no order of the tray works.
        val solution = solve(List(9) { 0 }, puzzle.tray)!!
        for (cell in free) {
            // For each free cell, clicks the last enabled tile showing that cell's value.
            rule.onAllNodes(hasText(solution[cell].toString()) and hasClickAction() and isEnabled()).onLast().performClick()
        }
        awaitMain { session.state.value.phase == DuelPhase.FINISHED }
        rule.onNodeWithText("YOU WIN").assertExists()
        // After the win the stored jodo rating must be 1216. The default of -1 would mean nothing
        // was saved.
        assertEquals(1216, app.context.getSharedPreferences("kw_mind_games", 0).getInt("rating_jodo", -1))
    }

    @Test
    fun aRoomTheServerDoesNotKnowShowsItsErrorAndRetryLeaves() {
        var backs = 0
        // A room id the server has no record of.
        models += app.mindViewModel("game" to "jodo", "mode" to "online", "room" to "nope")
        rule.setContent { AppTheme { MindDuelScreen(onBack = { backs++ }, appNavViewModel = { _, _ -> }, vm = models[0]) } }
        // Waits through the nullable chain until the duel reaches its error phase.
        awaitMain { models[0].uiState.value?.state?.value?.phase == DuelPhase.ERROR }
        rule.onNodeWithText("Room not found").assertExists()
        // In this state Retry calls onBack exactly once.
        rule.onNodeWithText(app.context.getString(R.string.common_retry)).performClick()
        assertEquals(1, backs)
    }
}
