/*
 * Renders MindLandingScreen and MindBotsScreen directly with plain lambdas and no view model, the
 * way their routes call them. Their state is seeded in the "kw_mind_games" prefs from the test
 * context. The tests check the rating line, the how-to sheet and its saved flag, the pass-and-play
 * name entry, and which bot tiers can be picked.
 */
package mind.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.ui.theme.AppTheme
import com.zalritec.khelwala.core.model.GameType
import game.BotRoster
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The mind landing (how-to sheet, pass-and-play seats, rating) and the bot picker, with the parameters their routes pass. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1000dp")
class MindScreensTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The same prefs file the screens read and write.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("kw_mind_games", Context.MODE_PRIVATE)

    @Test
    fun theLandingShowsTheRatingTheHowToAndStartsPassAndPlayWithTwoNames() {
        // Seeds the jodo rating that the landing screen shows.
        prefs.edit().putInt("rating_jodo", 1350).apply()
        val duels = mutableListOf<Pair<String, String>>()
        rule.setContent {
            AppTheme {
                // Only the last lambda records anything: each pass-and-play start adds its two
                // names.
                MindLandingScreen(GameType.JODO, false, {}, {}, {}, {}, { p1, p2 -> duels += p1 to p2 })
            }
        }
        rule.onNodeWithText("Rating  1350").assertExists()
        rule.onNodeWithText("Tutorial on").assertExists()
        rule.onNodeWithText("How to play").performClick()
        rule.onNodeWithText("Fill the grid so that every row and column is correct. Tap a tile, then a slot.").assertExists()
        rule.onNodeWithText("Got it").performClick()
        // Closing the how-to removes the tutorial badge and saves howto_jodo as true.
        rule.onNodeWithText("Tutorial on").assertDoesNotExist()
        assertEquals(true, prefs.getBoolean("howto_jodo", false))

        // Tapping this button brings up the Player 1 and Player 2 fields.
        rule.onNodeWithText("Report a problem").performClick()
        rule.onNodeWithText("Player 1").performTextInput("Asha")
        rule.onNodeWithText("Player 2").performTextInput("Bina")
        rule.onNodeWithText("Accept").performClick()
        // Exactly one duel starts, with both names in order.
        assertEquals(listOf("Asha" to "Bina"), duels)
    }

    @Test
    fun tiersOpenAsTheTierBelowIsBeatenAndAPickStartsThatBot() {
        // Marks the AMATEUR tier of yaad as beaten.
        prefs.edit().putStringSet("beaten_yaad", setOf("AMATEUR")).apply()
        val picked = mutableListOf<Any?>()
        rule.setContent { AppTheme { MindBotsScreen(GameType.YAAD, {}, { picked += it }) } }
        // MASTER stays locked until EXPERT is beaten: its bots do nothing.
        rule.onNodeWithText("Dadi").performScrollTo().performClick()
        rule.onNodeWithText("Play vs this bot").assertDoesNotExist()
        // A bot from a tier that is open can be picked.
        rule.onNodeWithText("Guddu").performScrollTo().performClick()
        rule.onNodeWithText("Play vs this bot").performClick()
        // The callback receives the BotRoster entry whose id is "guddu".
        assertEquals(listOf<Any?>(BotRoster.BOTS.first { it.id == "guddu" }), picked)
        // After the pick, the play button is no longer shown.
        rule.onNodeWithText("Play vs this bot").assertDoesNotExist()
    }
}
