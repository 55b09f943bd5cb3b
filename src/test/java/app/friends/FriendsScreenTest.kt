/*
 * Shows FriendsScreen with a FriendsViewModel built over StandInGraph's friends repository. The
 * graph's server is started before each test and stopped after it. Each test seeds users on that
 * server and acts through the screen. It then asks the server, through repositories for Asha or
 * another user, whether the action arrived. Room requests from the screen's challenge callback
 * collect in rooms. tearDown cancels the view model's poll before stopping the graph.
 */
package app.friends

import android.content.Context
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import app.bot.SuccessResult
import app.testing.StandInGraph
import app.testing.screenRule
import app.testing.waitFor
import app.testing.waitForText
import app.ui.theme.AppTheme
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The friends screen with its view model as app/di2 builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FriendsScreenTest {
    @get:Rule
    val rule = screenRule()

    private val graph = StandInGraph(ApplicationProvider.getApplicationContext<Context>())
    /**
     * Assigned only by show(), and tearDown reads it. Every test must call show(), or tearDown
     * fails on the uninitialized property.
     */
    private lateinit var viewModel: FriendsViewModel
    /**
     * Collects each InviteRequest the screen passes to its second callback when a challenge is
     * sent.
     */
    private val rooms = mutableListOf<InviteRequest>()

    @Before
    fun setUp() {
        graph.start()
    }

    @After
    fun tearDown() {
        // The 12 s poll runs until the view model goes; it is stopped here.
        viewModel.loadJob?.cancel()
        graph.stop()
    }

    private fun show() {
        // A new view model for each show(), built on the graph's repository for the signed-in
        // user.
        viewModel = FriendsViewModel(graph.friends())
        rule.setContent { AppTheme { FriendsScreen({}, { rooms += it }, viewModel) } }
    }

    private fun waitForText(text: String) = rule.waitForText(text)

    @Test
    fun friendsListASeededFriendAndASearchSendsARequest() {
        val bina = graph.server.seedUser("Bina")
        val cara = graph.server.seedUser("Cara")
        // The friendship exists before the screen opens, so Bina is in the first list the screen
        // loads.
        graph.befriend(bina)
        show()
        waitForText("Bina")

        rule.onNodeWithText("Search players by name").performTextInput("Car")
        waitForText("Cara")
        rule.onNodeWithText("Add friend").performClick()
        waitForText("Request sent")
        // Cara's incoming requests are read with her own repository; the one from Asha proves the
        // search's Add friend reached the server.
        val requests = runBlocking { (graph.friendsOf(cara).getFriendRequests() as SuccessResult).data }
        assertEquals(listOf("Asha"), requests.map { it.fromUser.displayName })
    }

    @Test
    fun aChallengeOpensTheRoomWithTheFriend() {
        val bina = graph.server.seedUser("Bina")
        graph.befriend(bina)
        show()
        waitForText("Bina")
        rule.onNodeWithContentDescription("Send challenge").performClick()
        waitForText("Challenge Bina")
        rule.onNodeWithText("Send challenge").performClick()
        rule.waitFor { rooms.isNotEmpty() }
        assertEquals(bina.id, rooms.single().friendId)
        // The room request names Bina. The test accepts either a two-player or a four-player room.
        assertTrue(rooms.single().players in setOf(2, 4))
    }

    @Test
    fun aDeclinedRequestCanBeUndoneAndIsSentWhenTheUndoPasses() {
        val bina = graph.server.seedUser("Bina")
        // Bina sends the request to Asha before the screen opens, so it shows up as a pending
        // request with Decline.
        runBlocking { graph.friendsOf(bina).sendFriendRequest(graph.me.id) }
        show()
        waitForText("Bina")
        rule.onNodeWithText("Decline").performClick()
        waitForText("Friend request declined")
        rule.onNodeWithText("Undo").performClick()
        waitForText("Decline")
        // Asks the server again on every call, so waitFor below polls until the decline has
        // arrived.
        fun pending() = runBlocking { (graph.friends().getFriendRequests() as SuccessResult).data }
        assertEquals(listOf("Bina"), pending().map { it.fromUser.displayName })

        // Declined again, the snackbar goes by: the decline reaches the server.
        rule.onNodeWithText("Decline").performClick()
        rule.waitFor { pending().isEmpty() }
        // The friends list is still empty, so the request was declined and not accepted.
        assertTrue(runBlocking { (graph.friends().getFriends() as SuccessResult).data }.isEmpty())
    }
}
