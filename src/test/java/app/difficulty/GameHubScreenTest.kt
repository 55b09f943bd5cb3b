/*
 * Renders GameHubScreen inside AppTheme and records what its three callbacks receive in lists, so
 * each test drives the hub by its visible texts and then compares the recorded calls. show reads a
 * visibility lambda during composition; a test can remove the hub and bring it back by flipping a
 * state value. The difficulty test also reads the hub's SharedPreferences file directly to check
 * what was saved for each game.
 */
package app.difficulty

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.ui.theme.AppTheme
import com.zalritec.khelwala.core.model.Difficulty
import com.zalritec.khelwala.core.model.GameType
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The game hub as the game route composes it, with the route's callbacks recorded. */
@RunWith(RobolectricTestRunner::class)
class GameHubScreenTest {

    @get:Rule
    val rule = createAndroidComposeRule<androidx.activity.ComponentActivity>()

    /**
     * One entry per "Play vs computer" press: the difficulty, the number of humans and the chosen
     * side. For example, "Hard" plus "You first" records (HARD, 1, 0).
     */
    private val computerGames = mutableListOf<Triple<Difficulty, Int, Int>>()
    /**
     * Filled by the onOnlineHost callback, which the pass & play Accept button reaches in these
     * tests; each entry is the full seat roster.
     */
    private val seatLists = mutableListOf<List<HubSeat>>()
    /**
     * One (game, player count) pair per onJoinByCode call; the online confirmation sheet's press
     * produces it.
     */
    private val onlineGames = mutableListOf<Pair<GameType, Int>>()

    private fun show(game: GameType, shown: () -> Boolean = { true }) {
        rule.setContent {
            AppTheme {
                // shown() is read inside the composition, so when a test changes the
                // mutableStateOf it reads, the hub is recomposed away and later composed anew.
                if (shown()) {
                    GameHubScreen(
                        game = game,
                        isGuest = false,
                        isLoading = false,
                        onBack = {},
                        onPlayComputer = { d, humans, side -> computerGames += Triple(d, humans, side) },
                        onOnlineHost = { seatLists += it },
                        onJoinByCode = { type, seats -> onlineGames += type to seats },
                        onFriends = {},
                    )
                }
            }
        }
    }

    @Test
    fun chosenDifficultyIsKeptPerGameAndPlayedAgainstTheComputer() {
        var shown by mutableStateOf(true)
        show(GameType.CHESS) { shown }
        // The hub's controls may lie below the visible area, so each one is scrolled to before it
        // is clicked.
        rule.onNodeWithText("Hard").performScrollTo().performClick()
        rule.onNodeWithText("You first").performScrollTo().performClick()
        // The hub leaves and comes back: the saved difficulty is read again.
        shown = false
        // Waiting for idle after each flip lets the hub actually leave the composition and then be
        // built again. Without the waits, both changes could be applied in one frame and the hub
        // would never leave.
        rule.waitForIdle()
        shown = true
        rule.waitForIdle()
        rule.onNodeWithText("Play vs computer").performScrollTo().performClick()
        assertEquals(listOf(Triple(Difficulty.HARD, 1, 0)), computerGames)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("kw_game_hub", Context.MODE_PRIVATE)
        // The difficulty is stored under a key for each game. Choosing it for chess leaves the
        // tic-tac-toe key unset.
        assertEquals("HARD", prefs.getString("diff_chess", null))
        assertEquals(null, prefs.getString("diff_tictactoe", null))
    }

    @Test
    fun passAndPlayHandsTheChosenSeatsToItsCallback() {
        show(GameType.LUDO)
        rule.onNodeWithText("Pass & play").performScrollTo().performClick()
        // Picks three seats for ludo pass & play.
        rule.onNodeWithText("3").performClick()
        rule.onNodeWithText("Player 1").performTextInput("Asha")
        // Seat 3 becomes the first computer of the roster; seat 2 keeps its placeholder name.
        rule.onNodeWithText("Computer 3").performClick()
        rule.onNodeWithText("Accept").performClick()
        // The roster keeps the seats in order. The renamed first seat, the untouched second seat
        // and the computer third seat, named Raju, are handed over in one list.
        assertEquals(listOf(listOf(HubSeat("Asha", false), HubSeat("Player 2", false), HubSeat("Raju", true))), seatLists)
    }

    @Test
    fun liveGamesConfirmBeforeGoingOnlineAndAllComputerSeatsCannotStart() {
        show(GameType.SNAKES)
        rule.onNodeWithText("Play online").performScrollTo().performClick()
        // The first press only opens the confirmation sheet, so nothing is recorded yet.
        assertEquals(emptyList<Pair<GameType, Int>>(), onlineGames)
        // The confirmation sheet asks how many play (snakes is played online by 2 or 4); only its press goes online.
        rule.onNodeWithText("Play with 4 players").performClick()
        assertEquals(listOf(GameType.SNAKES to 4), onlineGames)

        rule.onNodeWithText("Pass & play").performScrollTo().performClick()
        rule.onNodeWithText("Computer 1").performClick()
        rule.onNodeWithText("Computer 2").performClick()
        rule.onNodeWithText("Accept").performClick()
        // With both computer seats pressed, Accept never calls the callback, and seatLists stays
        // empty.
        assertEquals(emptyList<List<HubSeat>>(), seatLists)
    }
}
