/*
 * Runs CreateRoomScreen against app.server with a CreateRoomViewModel from
 * app.createRoomViewModel(), and covers creating a room, joining by code from the join tab or from
 * a link, inviting a friend, and adding or reporting a lobby player. Each test calls open() first.
 * open() sets the content and waits until the state holds app.me.id. The screen's navigator and
 * back callbacks write into started and backs, and the tests poll those two fields. A second user,
 * bina, is seeded per test instance, and befriend() builds the friendship through the friends API
 * before the screen opens. tearDown cancels the view model's scope before it shuts the app down.
 */
package matchsearch

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.bot.ErrorResult
import app.bot.SuccessResult
import app.testing.screenRule
import app.testing.waitFor
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.domain.repository.AlreadyReportedException
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** Private rooms with CreateRoomViewModel built as the app builds it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class CreateRoomScreenTest {
    /**
     * Comes from app.testing's screenRule(), which hosts the Compose content and provides waitFor.
     */
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    /**
     * JUnit makes a fresh instance for each test, so every test gets its own seeded user on this
     * app's server.
     */
    private val bina = app.server.seedUser("Bina")
    /**
     * Kept so tearDown can cancel its scope. It stays null in a test that never opens the screen.
     */
    private var viewModel: CreateRoomViewModel? = null
    /**
     * Holds the navigator's arguments as room, players JSON, count and game type. It stays null
     * until the lobby starts a game, so tests treat null as "not started".
     */
    private var started: List<Any>? = null
    /**
     * Both navAction and onBack increment this counter, so a test sees the total and cannot tell
     * which callback fired.
     */
    private var backs = 0

    @After
    fun tearDown() {
        // Cancels the model's coroutines first, so nothing it launched keeps running once
        // app.shutdown() has run.
        viewModel?.viewModelScope?.cancel()
        app.shutdown()
    }

    /**
     * Resolves resources through the app's context, so expected texts match the strings the screen
     * formats.
     */
    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /** The create_room route's arguments: game, roomId (a join code), inviteFriendId, players, link. */
    private fun open(game: String = "ludo", code: String? = null, inviteFriendId: String = "", players: Int = 0, link: Boolean = false): CreateRoomViewModel {
        // Stored before setContent, so tearDown can reach the model even if a later step throws.
        val vm = app.createRoomViewModel().also { viewModel = it }
        rule.setContent {
            AppTheme {
                CreateRoomScreen(
                    navigator = { room, playersJson, count, gameType -> started = listOf(room, playersJson, count, gameType) },
                    navAction = { backs++ },
                    matchKey = game,
                    joinKey = code,
                    roomKey = inviteFriendId,
                    capacity = players,
                    isGuest = link,
                    onBack = { backs++ },
                    model = vm,
                )
            }
        }
        // The screen has read who I am.
        waitUntil { vm.container.stateFlow.value.myUserId == app.me.id }
        return vm
    }

    /** Waits on the main looper, whose clock moves [step] ms a check: the lobby polls the room every 1-2 s. */
    private fun waitUntil(step: Long = 0, condition: () -> Boolean) = rule.waitFor(15_000, step, condition)

    /**
     * Passes once any node has exactly this text. Duplicates still count. The step moves the clock
     * so polls can fire while it waits.
     */
    private fun waitForText(text: String, step: Long = 0) =
        waitUntil(step) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Parses the navigator's second argument as a JSON array and returns each entry's displayName
     * in order. For example, [{"displayName":"Asha"},{"displayName":"Bina"}] gives
     * ["Asha","Bina"]. Throws if nothing has started yet.
     */
    private fun startedPlayers(): List<String> {
        val players = JSONArray(started!![1] as String)
        return (0 until players.length()).map { players.getJSONObject(it).getString("displayName") }
    }

    /**
     * bina sends the request and app.me accepts it. single() fails unless exactly one request is
     * pending, and the cast fails if the call returns an error result.
     */
    private fun befriend() = runBlocking {
        app.friends(bina).sendFriendRequest(app.me.id)
        val request = (app.friends().getFriendRequests() as SuccessResult).data.single()
        app.friends().acceptFriendRequest(request.id)
    }

    @Test
    fun aCreatedRoomIsJoinedByCodeAndStartsWhenFull() {
        val vm = open()
        // The create tab and the create button share their label; the button comes second.
        rule.onAllNodesWithText(text(R.string.matchsearch_create_room_tab_create))[1].performScrollTo().performClick()
        // Waits for the server's code to reach the view model's state before the test reads it.
        rule.waitUntil(15_000) { vm.container.stateFlow.value.roomCode != null }
        val code = vm.container.stateFlow.value.roomCode!!
        waitForText(code)
        // Formatted with 1 and 2, this is the lobby's seat count while only the creator is in a
        // two-seat room.
        waitForText(text(R.string.lobby_room_code, 1, 2))
        // With one seat of two filled, the navigator must not have fired.
        assertEquals(null, started)

        // bina joins through the games API rather than the UI, so the lobby only learns of her by
        // polling.
        runBlocking { app.games(bina).joinRoomByCode(code) }
        // Each 500 ms step moves the clock, so the lobby's 1-2 s poll runs and picks up the new
        // player.
        waitForText("Bina", step = 500)
        waitForText(text(R.string.lobby_room_code, 2, 2))
        waitUntil(step = 500) { started != null }
        // Indices 0, 2 and 3 are room, count and game type. Here the room argument equals the join
        // code. The players JSON at index 1 is checked by startedPlayers below.
        assertEquals(listOf(code, 2, "ludo"), listOf(started!![0], started!![2], started!![3]))
        // The creator comes first, then the player who joined.
        assertEquals(listOf("Asha", "Bina"), startedPlayers())
    }

    @Test
    fun theJoinTabJoinsARoomByItsCode() {
        // bina creates the room through the API. The cast doubles as the check that creation
        // succeeded.
        val room = (runBlocking { app.games(bina).createRoom(GameMode.TWO_PLAYER, gameType = "snakes") } as SuccessResult).data
        open(game = "snakes")
        rule.onNodeWithText(text(R.string.matchsearch_create_room_tab_join)).performClick()
        // The join tab's text field may compose after the tab switch, so the test waits for a node
        // that accepts text.
        waitUntil { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The code is typed in lowercase. The wait two lines down then expects the lobby to show
        // room.roomCode as the server returned it.
        rule.onNode(hasSetTextAction()).performTextInput(room.roomCode!!.lowercase())
        rule.onNodeWithText(text(R.string.join_game)).performClick()
        waitForText(room.roomCode!!)
        waitForText("Bina")
        waitForText("Asha")
        waitUntil(step = 500) { started != null }
        // Unlike the created-room test, the navigator's first argument here is room.id, not the
        // code.
        assertEquals(listOf(room.id, 2, "snakes"), listOf(started!![0], started!![2], started!![3]))
        // bina created the room, so she is listed first.
        assertEquals(listOf("Bina", "Asha"), startedPlayers())
    }

    @Test
    fun aWrongCodeShowsWhyTheJoinFailed() {
        // From a join link: the link-failed message, then back.
        open(code = "ZZZZZZ", link = true)
        // link = true is passed as isGuest. A failed link join is expected to go back exactly once
        // and show the expired-link toast.
        waitUntil { backs == 1 }
        assertEquals(text(R.string.link_join_expired), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongCodeInTheJoinTabShowsTheServersMessage() {
        open()
        rule.onNodeWithText(text(R.string.matchsearch_create_room_tab_join)).performClick()
        waitUntil { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("ZZZZZZ")
        rule.onNodeWithText(text(R.string.join_game)).performClick()
        // The server's own error text is shown on the screen.
        waitForText("Room not found")
        // From the join tab the failure stays on the screen and does not go back, unlike the link
        // case.
        assertEquals(0, backs)
    }

    @Test
    fun aFriendInvitedFromTheFriendsScreenGetsTheGameInvite() {
        // Makes the friendship before opening, so the friend is in the list when the screen sends
        // the invite.
        befriend()
        // A non-empty inviteFriendId with players = 2 makes the screen create a chess room and
        // invite that friend, with no click needed.
        val vm = open(game = "chess", inviteFriendId = bina.id, players = 2)
        rule.waitUntil(15_000) { vm.container.stateFlow.value.roomId != null }
        val roomId = vm.container.stateFlow.value.roomId
        // Polls bina's invites through the API until one names this room's id.
        rule.waitUntil(15_000) {
            (runBlocking { app.friends(bina).getGameInvites() } as SuccessResult).data.any { it.roomId == roomId }
        }
        // single() also asserts that exactly one invite was sent.
        val invite = (runBlocking { app.friends(bina).getGameInvites() } as SuccessResult).data.single()
        assertEquals("chess", invite.gameType)
        // The lobby lists the friend as invited: the challenge can't be sent twice.
        waitForText("Bina")
        // The state's friends list must hold exactly one entry, and that entry must be marked
        // invited.
        rule.waitUntil(15_000) { vm.container.stateFlow.value.friends.singleOrNull()?.invited == true }
    }

    @Test
    fun aLobbyPlayerIsAddedAsAFriendAndReportedFromTheMenu() {
        // Four seats, so the room waits for more players and the lobby stays.
        val room = (runBlocking { app.games(bina).createRoom(GameMode.FOUR_PLAYER) } as SuccessResult).data
        // Passing the code with link left false joins bina's room directly.
        open(code = room.roomCode)
        waitForText("Bina")
        // Tapping a player's name in the lobby opens that player's menu.
        rule.onNodeWithText("Bina").performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.add_friend_confirm)).performClick()
        rule.onNodeWithText(text(R.string.add_friend_message, "Bina")).assertExists()
        // Once the confirm dialog is up, more than one node carries the confirm label, so the test
        // clicks the first.
        rule.onAllNodesWithText(text(R.string.add_friend_confirm)).onFirst().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.lobby_friend_request_sent, "Bina") }
        // Checks on the server side that bina has exactly one pending request, and that it comes
        // from app.me.
        assertEquals(app.me.id, (runBlocking { app.friends(bina).getFriendRequests() } as SuccessResult).data.single().fromUser.id)

        rule.onNodeWithText("Bina").performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.account_report_sheet_title, "Bina")).performClick()
        rule.onNodeWithText(text(R.string.report_reason_cheating)).performScrollTo().performClick()
        rule.onNodeWithText(text(R.string.account_report_sheet_submit)).performScrollTo().performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == text(R.string.report_sent_success) }
        // A second report of the same user through the API must fail with
        // AlreadyReportedException. This shows the UI report reached the server.
        val again = runBlocking { app.friends().reportUser(bina.id, "cheating") }
        assertTrue((again as ErrorResult).exception is AlreadyReportedException)
    }
}
