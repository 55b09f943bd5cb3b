/*
 * Checks the leaderboard screen against StandInApp, which supplies the server, the preferences, a
 * signed-in user and the view model. The first test moves the server clock back 40 days for one
 * game and back to now for another, so the weekly and all-time lists differ; the second clears
 * preferences to act as a guest and counts server requests. tearDown cancels the view model's
 * scope before shutting the app down.
 */
package app.leaderboard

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
import java.time.Clock
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The leaderboard screen with LeaderboardViewModel built as ViewModelFactory builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LeaderboardScreenTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    /**
     * Built when the test instance is constructed; data is seeded before setContent, so the first
     * load already sees it.
     */
    private val viewModel = app.leaderboardViewModel()

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        app.shutdown()
    }

    /**
     * Assertions look text up through string resources, so they match whatever the screen renders.
     */
    private fun text(id: Int) = app.context.getString(id)

    @Test
    fun periodsSwitchAndMyRankIsPinnedWhenOffTheList() {
        val bina = app.server.seedUser("Bina")
        val chandra = app.server.seedUser("Chandra")
        // Asha's only game was 40 days ago; this week Chandra beats Bina.
        app.server.clock = Clock.offset(Clock.systemUTC(), Duration.ofDays(-40))
        app.play(app.me, bina)
        app.server.clock = Clock.systemUTC()
        app.play(chandra, bina)

        rule.setContent { AppTheme { LeaderboardScreen(onBack = {}, onGoHome = {}, viewModel = viewModel) } }
        rule.waitForText("Chandra")
        rule.onNodeWithText(text(R.string.leaderboard_your_rank)).assertExists()
        // The signed-in user has no game this week, so their rank shows in a pinned row, as #3.
        rule.onNodeWithText("#3").assertExists()

        rule.onNodeWithText(text(R.string.leaderboard_period_all_time)).performClick()
        rule.waitForText("Asha")
        // In all-time the user's old win puts them on the list, so the pinned row goes.
        rule.waitFor { rule.onAllNodesWithText(text(R.string.leaderboard_your_rank)).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("#1").assertExists()
    }

    @Test
    fun aGuestSeesTheGuestCardAndSendsNoRequest() {
        runBlocking { app.prefs.clearAll() }
        rule.setContent { AppTheme { LeaderboardScreen(onBack = {}, onGoHome = {}, viewModel = viewModel) } }
        rule.waitForText(text(R.string.weekly_leaderboard_guest_title))
        // A guest's screen must not reach the server at all, so the request count stays at zero.
        assertEquals(0, app.server.requestCount)
    }
}
