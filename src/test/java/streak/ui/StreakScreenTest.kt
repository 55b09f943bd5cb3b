package streak.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.test.core.app.ApplicationProvider
import app.bot.SuccessResult
import app.testing.StandInGraph
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The streak screens with StreakViewModel as app/di2 builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StreakScreenTest {
    @get:Rule
    val rule = screenRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * JUnit makes a new instance for each test, so each test has its own graph and server.
     */
    private val graph = StandInGraph(context)

    @Before
    fun setUp() {
        graph.start()
        // Reduced motion: the claimable tiles hold still.
        Settings.Global.putFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    }

    @After
    fun tearDown() = graph.stop()

    private fun viewModel() = StreakViewModel(graph.engagement(), graph.friends(), graph.prefs)

    /**
     * The two empty lambdas make the screen's callbacks do nothing. The tests pass tab 0 for the
     * milestone view and tab 1 for the buddy view.
     */
    private fun showStreak(tab: Int, viewModel: StreakViewModel = viewModel()): StreakViewModel {
        rule.setContent { AppTheme { streakScreen({}, {}, tab, viewModel) } }
        return viewModel
    }

    @Test
    fun aReachedMilestoneIsClaimed() {
        val bina = graph.server.seedUser("Bina")
        (2L downTo 0L).forEach { graph.playTogether(bina, it) }
        showStreak(0)
        rule.waitForText("Claim")
        rule.onNodeWithText("Claim").performClick()
        rule.waitForText("Claimed")
        // The milestones are read back from the server, so the claim is checked where it is
        // stored, not only in the UI.
        val milestones = runBlocking { (graph.engagement().refresh() as SuccessResult).data.streak.milestones }
        assertTrue(milestones.single { it.days == 3 }.claimed)
    }

    @Test
    fun aBuddyInvitedFromThePickerIsAcceptedByTheFriend() {
        val bina = graph.server.seedUser("Bina")
        graph.befriend(bina)
        showStreak(1)
        rule.waitForText("Choose a streak buddy")
        rule.onNodeWithText("Choose a streak buddy").performClick()
        rule.waitForText("Bina")
        rule.onNodeWithText("Bina").performClick()
        val binas = graph.engagementOf(bina)
        // The invite reaches Bina's side asynchronously, so her buddy list is polled until an
        // incoming entry shows up.
        rule.waitFor { runBlocking { (binas.getBuddies() as SuccessResult).data }.any { it.incoming } }
        val invite = runBlocking { (binas.getBuddies() as SuccessResult).data }.single()
        assertTrue(runBlocking { (binas.acceptBuddy(invite.id) as SuccessResult).data.accepted })
        assertTrue(runBlocking { (graph.engagement().getBuddies() as SuccessResult).data }.single().accepted)
    }

    @Test
    fun anInviteAcceptedOnScreenAndOneWithdrawnMeanwhileShowsItsError() {
        val bina = graph.server.seedUser("Bina")
        val cara = graph.server.seedUser("Cara")
        graph.befriend(bina)
        graph.befriend(cara)
        runBlocking { graph.engagementOf(bina).inviteBuddy(graph.me.id) }
        val caras = graph.engagementOf(cara)
        // Cara's invite is kept so it can be withdrawn after the screen has already shown it.
        val withdrawn = runBlocking { (caras.inviteBuddy(graph.me.id) as SuccessResult).data }
        showStreak(1)
        rule.waitFor { rule.onAllNodes(androidx.compose.ui.test.hasText("Accept")).fetchSemanticsNodes().size == 2 }
        runBlocking { caras.removeBuddy(withdrawn.id) }
        // The second Accept is taken to be Cara's, which was just withdrawn, so the server refuses
        // it and the screen shows a toast.
        rule.onAllNodes(androidx.compose.ui.test.hasText("Accept"))[1].performClick()
        rule.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("That invite no longer exists.", ShadowToast.getTextOfLatestToast())
        // Bina's invite still exists, so this accept succeeds, and the last assert checks that she
        // is the only buddy.
        rule.onAllNodes(androidx.compose.ui.test.hasText("Accept"))[0].performClick()
        rule.waitFor { runBlocking { (graph.engagement().getBuddies() as SuccessResult).data }.any { it.accepted } }
        assertEquals(bina.id, runBlocking { (graph.engagement().getBuddies() as SuccessResult).data }.single().buddyId)
    }

    @Test
    fun theGoalIsSavedAndTheScreenGoesBack() {
        var backs = 0
        val viewModel = viewModel()
        // With auto-advance off, the Compose clock moves only when the test advances it. The 500
        // ms step lets the screen's timed UI run before the clicks.
        rule.mainClock.autoAdvance = false
        rule.setContent { AppTheme { StreakGoalScreen({ backs++ }, viewModel) } }
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("30 days a week").performClick()
        rule.onNodeWithText("Start").performClick()
        // Nothing else moves the clock, so each poll advances it by one frame. The loop ends once
        // the back callback has run.
        rule.waitFor { rule.mainClock.advanceTimeByFrame(); backs == 1 }
        assertEquals(30, runBlocking { graph.prefs.streakGoal.first() })
        assertTrue(runBlocking { graph.prefs.dataStore.data.first()[booleanPreferencesKey("streak_goal_prompted")] == true })
    }

    @Test
    fun theStreakCardIsSharedThroughItsProvider() {
        val bina = graph.server.seedUser("Bina")
        graph.playTogether(bina, 0)
        showStreak(0)
        rule.waitFor { rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Share my streak")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Share my streak").performClick()
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var chooser: Intent? = null
        // nextStartedActivity removes the intent it returns, so the first non-null one is kept
        // across polls.
        rule.waitFor { chooser = chooser ?: app.nextStartedActivity; chooser != null }
        // The activity started is a chooser, and the share intent itself is its EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zalritec.khelwala.streakshare", uri.authority)
        // The receiving app can only read the content URI if this flag is set.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The shared image is written under the cache directory, and its non-zero length shows it
        // has content.
        assertTrue(File(context.cacheDir, "share/khelwala-streak.png").length() > 0)
    }
}
