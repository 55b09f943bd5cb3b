/*
 * Checks that an emoji reaction picked in GameActivity's picker reaches a second player's
 * GameWebSocket. A second user joins a Ludo room the local user creates. That user's socket gets
 * its own GameStateManager and an emoji listener before it connects. The activity is then launched
 * for the same room with the local user's token and id. The test opens the picker, taps the laugh
 * reaction, and pumps the main looper until the listener hears it, then checks the reaction and
 * its sender.
 */
package com.zalritec.khelwala.core.game

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import app.account.StandInApp
import app.bot.SuccessResult
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.game.network.GameWebSocket
import com.zalritec.khelwala.core.game.state.GameMode
import com.zalritec.khelwala.core.game.state.GameStateManager
import com.zalritec.khelwala.core.game.state.GameViewModel
import com.zalritec.khelwala.core.model.GameMode as RoomMode
import com.zalritec.khelwala.core.network.di.NetworkModule
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import reaction.Emoji
import reaction.EmojiReaction

/** The reaction picker over an online game's board (the libGDX activities share it; here Ludo's). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp", instrumentedPackages = ["app.", "game.", "com.zalritec.", "standin."])
class GameReactionsTest {
    /**
     * An empty compose rule, because GameActivity sets its own content and the rule only finds and
     * clicks nodes in it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * A new StandInApp comes with each test instance, and tearDown shuts it down so its server
     * does not outlive the test.
     */
    private val app = StandInApp()

    @After
    fun tearDown() = app.shutdown()

    @Test
    fun aReactionPickedOverTheBoardReachesTheOtherPlayer() {
        val bina = app.server.seedUser("Bina")
        // The room is created and joined to completion before any socket or activity starts, so
        // both users are in it when they connect.
        val room = runBlocking {
            // The cast throws if createRoom returns anything but SuccessResult, and roomCode!!
            // throws if the room has no code; either fails the test during setup.
            val made = (app.games().createRoom(RoomMode.TWO_PLAYER, gameType = "ludo") as SuccessResult).data
            app.games(bina).joinRoomByCode(made.roomCode!!)
            made
        }
        val binaState = GameStateManager()
        val binaSocket = GameWebSocket(binaState, GameViewModel(), NetworkModule.hostUrl("https://ws.example"), bina.accessToken)
        binaState.initializeRoom(room.id, room.id, GameMode.TWO_PLAYER, bina.id)
        val heard = mutableListOf<EmojiReaction>()
        // The listener is registered before connect, so a reaction arriving right after the
        // connection is not missed.
        binaSocket.setOnEmoji { heard += it }
        binaSocket.connect(room.id)
        val intent = GameActivity.createGameIntent(app.context, room.id, room.id, app.me.accessToken, app.me.id, null, 2, 0, false)
        val controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        try {
            // The picker button only exists once the activity's content is composed, so the test
            // polls the semantics tree for up to 15 s before clicking.
            compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription(app.context.getString(R.string.emoji_panel_fab_desc))).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasContentDescription(app.context.getString(R.string.emoji_panel_fab_desc))).performClick()
            compose.onNodeWithContentDescription(app.context.getString(R.string.emoji_laugh)).performClick()
            // Each poll idles the main looper 50 ms so callbacks posted there can run; waitUntil
            // throws after 15 s with nothing heard.
            compose.waitUntil(15_000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); heard.isNotEmpty() }
            // Pairing the fields checks both in one assertion: the laugh must carry app.me's id,
            // the local user who tapped it.
            assertEquals(Emoji.Laugh to app.me.id, heard.first().reaction to heard.first().userId)
        } finally {
            // This runs in finally, so the socket is closed and the activity destroyed even when a
            // wait or assertion fails.
            binaSocket.disconnect()
            controller.pause().stop().destroy()
        }
    }
}
