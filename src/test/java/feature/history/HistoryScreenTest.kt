package feature.history

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.testing.screenRule
import app.testing.waitFor
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import feature.history.ui.HistoryScreen
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The history screen with HistoryViewModel built as ViewModelFactory builds it, over a seeded user's games on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    private val viewModel = app.historyViewModel()

    @After
    fun tearDown() {
        viewModel.viewModelScope.cancel()
        app.shutdown()
    }

    @Test
    fun pagesInMoreGamesAndFiltersTheWins() {
        val bina = app.server.seedUser("Bina")
        // 25 games, Asha winning every other one: more than the first page of 20.
        repeat(25) { if (it % 2 == 0) app.play(app.me, bina) else app.play(bina, app.me) }
        rule.setContent { AppTheme { HistoryScreen(onBack = {}, onAction = {}, model = viewModel) } }
        rule.waitFor(15_000) { viewModel.stateHolder.stateFlow.value.games.size == 20 }
        val win = app.context.getString(R.string.history_result_win)
        val loss = app.context.getString(R.string.history_result_loss)

        // Scrolling to the last card pages in the rest.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(22)
        rule.waitFor(15_000) { viewModel.stateHolder.stateFlow.value.games.size == 25 }
        assertFalse(viewModel.stateHolder.stateFlow.value.hasMore)
        assertEquals(13, viewModel.stateHolder.stateFlow.value.games.count { it.result.name == "WIN" })

        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        assertTrue(rule.onAllNodesWithText(loss).fetchSemanticsNodes().size > 1)
        rule.onAllNodesWithText(win).onFirst().performClick()
        rule.waitForIdle()
        // Only the Loss filter chip is left; the cards on screen are all wins.
        assertEquals(1, rule.onAllNodesWithText(loss).fetchSemanticsNodes().size)
        assertTrue(rule.onAllNodesWithText(win).fetchSemanticsNodes().size > 1)
    }
}
