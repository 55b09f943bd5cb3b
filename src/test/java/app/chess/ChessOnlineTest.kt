package app.chess

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import app.account.StandInApp
import app.bot.SuccessResult
import app.testing.screenRule
import app.ui.theme.AppTheme
import chess.Player2
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Chess online: Asha (white, who made the room) and Bina each on a ChessScreen with ChessViewModel built as the
 * app builds it, side by side, joined to one room of the stand-in server; its socket decides with the app's engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h900dp")
class ChessOnlineTest {
    @get:Rule
    val rule = screenRule()

    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    private val models = mutableListOf<ChessViewModel>()
    private val backs = mutableMapOf("A" to 0, "B" to 0)
    private lateinit var roomId: String

    @After
    fun tearDown() {
        // Closed (onStart) as the view model's end would: the shared socket client keeps an open socket's call.
        models.forEach { it.uiState.value?.onStart() }
        models.forEach { it.viewModelScope.cancel() }
        app.shutdown()
    }

    private fun text(id: Int, vararg args: Any) = app.context.getString(id, *args)

    /** Asha's view model, then Bina's (the device's store holds each user in turn), both on screen. */
    private fun start(bothPlayers: Boolean = true): List<ChessRoomClient> {
        runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "chess") as SuccessResult).data
            roomId = room.id
            if (bothPlayers) app.games(bina).joinRoomByCode(room.roomCode!!)
        }
        val args = arrayOf("mode" to "online", "room" to roomId, "online" to "friends")
        models += app.chessViewModel(*args)
        awaitMain { models[0].uiState.value != null }
        if (bothPlayers) {
            runBlocking {
                app.prefs.saveTokens(bina.accessToken, bina.refreshToken, System.currentTimeMillis() + 3_600_000L)
                app.prefs.saveUser(bina.id, "Bina", "", null)
            }
            models += app.chessViewModel(*args)
            awaitMain { models[1].uiState.value != null }
        }
        rule.setContent {
            AppTheme {
                Row {
                    models.forEachIndexed { i, vm ->
                        val tag = if (i == 0) "A" else "B"
                        Box(Modifier.weight(1f).fillMaxHeight().testTag(tag)) {
                            ChessScreen(onBack = { backs[tag] = backs.getValue(tag) + 1 }, onNavigateToFriends = { }, model = vm)
                        }
                    }
                }
            }
        }
        val clients = models.map { it.uiState.value as ChessRoomClient }
        if (bothPlayers) awaitMain { clients.all { it.state.value.phase == GamePhase2.PLAYING } }
        return clients
    }

    private fun on(tag: String, matcher: SemanticsMatcher) = rule.onNode(matcher and hasAnyAncestor(hasTestTag(tag)))

    private fun board(tag: String) = on(tag, hasContentDescription(text(R.string.board_game)))

    /**
     * [client]'s player taps [from] then [to] on the board of [tag]; a room event that comes in between clears the
     * selection (every state refresh does), so the first tap is repeated until it holds.
     */
    private fun play(tag: String, client: ChessRoomClient, from: String, to: String, flipped: Boolean = false) {
        val square = (from[1] - '1') * 8 + (from[0] - 'a')
        awaitMain {
            board(tag).tapSquare(from, flipped)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            client.state.value.selected == square
        }
        board(tag).tapSquare(to, flipped)
    }

    private fun awaitShown(tag: String, matcher: SemanticsMatcher) = awaitMain {
        rule.onAllNodes(matcher and hasAnyAncestor(hasTestTag(tag))).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun bothPlayersSeeEachOthersMovesAndAResignationEndsTheGameForBoth() {
        val (asha, bina) = start()
        play("A", asha, "e2", "e4")
        awaitShown("B", hasText("1. e4"))
        // Bina plays black, so her board is turned.
        play("B", bina, "e7", "e5", flipped = true)
        awaitShown("A", hasText("1. e4 e5"))
        assertEquals(listOf("e2e4", "e7e5"), app.server.chessMoves(roomId))

        on("B", hasText(text(R.string.resign))).performClick()
        rule.onNodeWithText(text(R.string.forfeit_sheet_text_friends)).assertExists()
        rule.onNodeWithText(text(R.string.forfeit_confirm)).performClick()
        awaitShown("A", hasText(text(R.string.game_won_title)))
        on("A", hasText(text(R.string.reason_forfeit))).assertExists()
        on("A", hasText(text(R.string.xp_delta, 25))).assertExists()
        awaitShown("B", hasText(text(R.string.status_you_lose)))
        assertEquals(1, backs["B"])
    }

    @Test
    fun anIllegalMoveIsRefused() {
        val (asha, bina) = start()
        // The board takes no illegal move: e2 to e5 only drops the selection.
        board("A").move("e2", "e5")
        awaitMain { asha.state.value.selected == -1 }
        assertEquals(emptyList<String>(), asha.state.value.san)
        // Nor does the server, from the side not to move (its draw offer, sent after, shows the move was handled)...
        bina.send("chess/move", JSONObject().put("move", "e7e5"))
        bina.send("chess/draw", JSONObject().put("action", "offer"))
        awaitMain { asha.state.value.drawOffer == Player2.BLACK }
        assertEquals(emptyList<String>(), app.server.chessMoves(roomId))
        // ...or from a client that sends an illegal move anyway.
        asha.send("chess/move", JSONObject().put("move", "e2e5"))
        asha.send("chess/move", JSONObject().put("move", "d2d4"))
        awaitMain { app.server.chessMoves(roomId).isNotEmpty() }
        assertEquals(listOf("d2d4"), app.server.chessMoves(roomId))
        awaitMain { bina.state.value.san == listOf("d4") }
    }

    @Test
    fun aDrawOfferShowsItsCardAndAnAcceptedDrawEndsTheGame() {
        start()
        on("A", hasText(text(R.string.offer_draw))).performClick()
        awaitShown("B", hasText(text(R.string.online_invite_text, "Asha")))
        on("B", hasText(text(R.string.online_invite_accept))).performClick()
        awaitShown("A", hasText(text(R.string.status_draw)))
        awaitShown("B", hasText(text(R.string.status_draw)))
    }

    @Test
    fun aReactionShowsOnTheOtherScreenButNotOnceThatPlayerMutesThem() {
        start()
        // A frame of the screens, after the main looper has run the effects that its taps and events resumed.
        fun frame() { ShadowLooper.idleMainLooper(); rule.mainClock.advanceTimeByFrame(); ShadowLooper.idleMainLooper() }
        val laugh = text(R.string.emoji_laugh)
        rule.mainClock.autoAdvance = false
        on("A", hasContentDescription(text(R.string.emoji_panel_fab_desc))).performClick()
        frame()
        rule.onNodeWithContentDescription(laugh).performClick()
        awaitMain { frame(); rule.onAllNodes(hasText("\uD83D\uDE02") and hasAnyAncestor(hasTestTag("B"))).fetchSemanticsNodes().isNotEmpty() }

        on("B", hasContentDescription(text(R.string.emoji_panel_fab_desc))).performClick()
        frame()
        rule.onNode(isToggleable()).performClick()
        frame()
        assertTrue(app.context.getSharedPreferences("kw_emoji", 0).getBoolean("muted", false))
        on("B", hasContentDescription(text(R.string.emoji_panel_fab_desc))).performClick()
        rule.mainClock.advanceTimeBy(5_000)
        // The next reaction (past the gate's interval) reaches only Asha's screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        on("A", hasContentDescription(text(R.string.emoji_panel_fab_desc))).performClick()
        frame()
        rule.onNodeWithContentDescription(laugh).performClick()
        awaitMain { frame(); rule.onAllNodes(hasText("\uD83D\uDE02") and hasAnyAncestor(hasTestTag("A"))).fetchSemanticsNodes().isNotEmpty() }
        repeat(10) { frame(); ShadowLooper.idleMainLooper() }
        assertEquals(0, rule.onAllNodes(hasText("\uD83D\uDE02") and hasAnyAncestor(hasTestTag("B"))).fetchSemanticsNodes().size)
    }

    @Test
    fun afterSixFailedReconnectsTheErrorCardLeaves() {
        start(bothPlayers = false)
        val client = models[0].uiState.value as ChessRoomClient
        awaitMain { client.state.value.phase == GamePhase2.WAITING }
        // The server goes away, and so does the connection (cancelled here, as a dropped network would fail it).
        app.server.shutdown()
        client.webSocket!!.cancel()
        awaitMain(timeoutMs = 30_000, step = 500) { client.state.value.phase == GamePhase2.ERROR }
        rule.onNodeWithText(text(R.string.error_broadcast_failed)).assertExists()
        rule.onNodeWithText(text(R.string.multiplayer_play_again)).performClick()
        assertEquals(1, backs["A"])
    }
}
