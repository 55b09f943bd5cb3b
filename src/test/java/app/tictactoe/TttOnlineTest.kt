package app.tictactoe

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.bot.SuccessResult
import app.chess.awaitMain
import app.tictactoe2.Mark
import app.ui.theme.AppTheme
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.games.tictactoe.TttViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Tic-tac-toe online: Asha (X, who made the room) and Bina each on a tttScreen with TttViewModel built as the app
 * builds it, side by side, joined to one room of the stand-in server; its socket decides with the app's rules.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h900dp")
class TttOnlineTest {
    /**
     * The screens' effects, stepped on the main thread in [await]. The clients publish their state from their socket
     * threads, and the rule's default unconfined dispatcher would run the screens' collectors, and the recomposer
     * after them, on those threads, beside the main thread's layout.
     */
    private val effects = StandardTestDispatcher()

    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>(effects)

    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    private val models = mutableListOf<TttViewModel>()
    private val backs = mutableMapOf("A" to 0, "B" to 0)
    private lateinit var roomId: String

    @After
    fun tearDown() {
        // Closed as the view model's end would close them: the app's one socket client keeps an open socket's call.
        models.forEach { it.uiState.value?.close() }
        models.forEach { it.viewModelScope.cancel() }
        app.shutdown()
    }

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /** Asha's view model, then Bina's (the device's store holds each user in turn), both on screen and in the game. */
    private fun start(): List<GameRoomClient> {
        runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "tictactoe") as SuccessResult).data
            roomId = room.id
            app.games(bina).joinRoomByCode(room.roomCode!!)
        }
        val args = arrayOf("mode" to "online", "room" to roomId, "online" to "friends")
        models += app.tttViewModel(*args)
        await { models[0].uiState.value != null }
        runBlocking {
            app.prefs.saveTokens(bina.accessToken, bina.refreshToken, System.currentTimeMillis() + 3_600_000L)
            app.prefs.saveUser(bina.id, "Bina", "", null)
        }
        models += app.tttViewModel(*args)
        await { models[1].uiState.value != null }
        rule.setContent {
            AppTheme {
                Row {
                    models.forEachIndexed { i, vm ->
                        val tag = if (i == 0) "A" else "B"
                        Box(Modifier.weight(1f).fillMaxHeight().testTag(tag)) {
                            tttScreen(onBack = { backs[tag] = backs.getValue(tag) + 1 }, onNavigateToFriends = { }, model = vm)
                        }
                    }
                }
            }
        }
        val clients = models.map { it.uiState.value as GameRoomClient }
        // Playing, or already over when the turns are short and the machine slow.
        await { clients.all { it.state.value.seats.size == 2 && it.state.value.phase in listOf(GameStatus.PLAYING, GameStatus.FINISHED) } }
        return clients
    }

    /** Waits on the main looper (see awaitMain), running the screens' effects, for what the sockets bring. */
    private fun await(condition: () -> Boolean) = awaitMain(timeoutMs = TIMEOUT) { effects.scheduler.runCurrent(); condition() }

    private fun on(tag: String, matcher: SemanticsMatcher) = rule.onNode(matcher and hasAnyAncestor(hasTestTag(tag)))

    private fun board(tag: String) = on(tag, hasContentDescription(text(R.string.ttt_title)))

    private fun awaitShown(tag: String, matcher: SemanticsMatcher) = await {
        rule.onAllNodes(matcher and hasAnyAncestor(hasTestTag(tag))).fetchSemanticsNodes().isNotEmpty()
    }

    /** The player of [tag] taps [cell] once the board in [client] has come to show the turn as theirs. */
    private fun play(tag: String, client: GameRoomClient, cell: Int) {
        await { client.state.value.isCellPlayable(cell) }
        board(tag).tapCell(cell)
    }

    @Test
    fun bothSeeEachOthersMarksATakenCellIsRefusedAndALineEndsTheGameForBoth() {
        val (asha, bina) = start()
        play("A", asha, 0)
        await { bina.state.value.board[0] == Mark.X }
        play("B", bina, 4)
        await { asha.state.value.board[4] == Mark.O }
        // Asha's board takes no tap on a taken cell, nor does the server take the move from her client.
        asha.sendFrame("ttt/move", JSONObject().put("cell", 4))
        awaitShown("A", hasText(text(R.string.ttt_cell_taken)))
        assertEquals(listOf("X", "", "", "", "O", "", "", "", ""), app.server.tttBoard(roomId))
        play("A", asha, 1)
        play("B", bina, 5)
        play("A", asha, 2)
        awaitShown("A", hasText(text(R.string.game_won_title)))
        awaitShown("B", hasText(text(R.string.status_you_lose)))
        on("A", hasText(text(R.string.ranked_result_my_xp, 25))).assertExists()
        for (tag in listOf("A", "B")) awaitShown(tag, hasText(text(R.string.status_winner, "Asha")))
        assertEquals(listOf(0, 1, 2), bina.state.value.winLine)
    }

    @Test
    fun leavingARunningGameGivesItToTheOpponent() {
        start()
        on("B", hasContentDescription(text(R.string.back))).performClick()
        rule.onNodeWithText(text(R.string.forfeit_sheet_text_friends)).assertExists()
        rule.onNodeWithText(text(R.string.forfeit_confirm)).performClick()
        assertEquals(1, backs["B"])
        awaitShown("A", hasText(text(R.string.status_player_left, "Bina")))
        awaitShown("A", hasText(text(R.string.game_won_title)))
    }

    @Test
    fun aTurnLeftToRunOutIsMissedAndTheThirdLosesTheGame() {
        app.server.tttTurnTimeoutMs = 300
        val (asha, bina) = start()
        // Neither plays: the turn passes at each miss, and Asha, who opens, misses her third first.
        awaitShown("A", hasText(text(R.string.status_you_lose)))
        awaitShown("B", hasText(text(R.string.game_won_title)))
        assertEquals(listOf(3, 2), bina.state.value.seats.map { it.missedTurns })
        assertEquals(List(9) { null }, asha.state.value.board)
        // The last missed turn told before the end was Bina's second.
        assertEquals(GameEndReason.MISSED_TURN to "Bina", bina.state.value.let { it.notice to it.noticeName })
    }

    @Test
    fun anOpponentWhoseConnectionDropsShowsOfflineUntilBack() {
        val (asha, bina) = start()
        // Bina's connection fails (cancelled here, as a dropped network would fail it). Her client reconnects a
        // second later on the main looper's clock, held here until the server has told Asha.
        bina.webSocket!!.cancel()
        val end = System.currentTimeMillis() + TIMEOUT
        while (asha.state.value.notice != GameEndReason.OPPONENT_OFFLINE) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(10)
        }
        awaitShown("A", hasText(text(R.string.ttt_player_offline, "Bina")))
        on("A", hasText(text(R.string.chip_offline))).assertExists()
        awaitMain(timeoutMs = TIMEOUT, step = 200) { asha.state.value.seats.all { it.connected } }
        play("A", asha, 4)
        await { bina.state.value.board[4] == Mark.X }
    }

    @Test
    fun aRoomThatIsNotThereShowsTheErrorCardWhoseButtonLeaves() {
        models += app.tttViewModel("mode" to "online", "room" to "no-such-room")
        rule.setContent { AppTheme { tttScreen(onBack = { backs["A"] = backs.getValue("A") + 1 }, onNavigateToFriends = { }, model = models[0]) } }
        await { rule.onAllNodes(hasText("Room not found")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(text(R.string.game_menu_leave)).performClick()
        assertEquals(1, backs["A"])
    }

    private companion object {
        const val TIMEOUT = 30_000L
    }
}
