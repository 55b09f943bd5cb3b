/*
 * Plays carrom online between two users in one room. The local user runs RalsatraActivity from the
 * launcher's online intent. A second seeded user drives a RalsatraRoomSession directly with their
 * own token, on a coroutine scope bound to the main dispatcher. The room is created and joined
 * when the class is instantiated, so each test method gets a fresh room. The tests check four
 * things: a shot leaves identical boards on both clients and on app.server; voice connects and a
 * reaction crosses; an unknown room shows an error that back leaves; and the second user leaving
 * hands the local user the win and a rematch.
 */
package com.zalritec.khelwala.core.game.ralsatra

import app.bot.SuccessResult
import app.chess.HttpClientProvider
import app.dradato.RalsatraPhase
import app.dradato.RalsatraRoomSession
import app.ralsatra.ShotPhysics
import com.zalritec.khelwala.core.model.GameMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.view.KeyEvent
import org.junit.After
import app.voice.fetchIceServer
import org.webrtc.PeerConnection
import reaction.Emoji
import reaction.EmojiReaction
import voice.VoiceManager

/**
 * Carrom online: Asha in the game activity from the launcher's online intent, and Bina on her own device (the app's
 * room session with her token), in one room of the stand-in server, which plays each shot on the app's physics.
 */
class RalsatraOnlineTest : RalsatraTestBase() {
    /**
     * JUnit builds a new instance for each test method, so each test seeds its own second user.
     */
    private val bina = app.server.seedUser("Bina")
    /**
     * This runs at construction, before any test body, so the room id exists when launched()
     * builds the activity's intent and the second session is created.
     */
    private val roomId = runBlocking {
        val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "ralsatra") as SuccessResult).data
        app.games(bina).joinRoomByCode(room.roomCode!!)
        room.id
    }
    /**
     * The SupervisorJob keeps one failing child from cancelling the session's other coroutines.
     * Dispatchers.Main puts them on the main looper that idle and await pump.
     */
    private val binaScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val binaSession = RalsatraRoomSession(binaScope, HttpClientProvider.CLIENT_PROVIDER() as OkHttpClient, bina.accessToken, roomId, bina.id)

    @After
    fun closeBina() {
        // refresh() runs before the scope is cancelled. It is the same call the last test uses to
        // take the second user out of the room.
        binaSession.refresh()
        binaScope.cancel()
    }

    @Test
    fun twoUsersInOneRoomEndAShotWithTheSameBoard() {
        run {
            val activity = start(launched("mode" to "online", "room" to roomId, "online" to "friends"))
            // The online intent must give the activity a RalsatraRoomSession, not a local game
            // session.
            assertTrue(activity.session is RalsatraRoomSession)
            awaitMyTurn(activity)
            // A 10 ms real sleep per step gives the socket threads time to deliver the room state
            // to the second session.
            await("Bina in the game", sleepMs = 10) { binaSession.state.value.phase == RalsatraPhase.PLAYING && binaSession.state.value.game != null }
            // Asha breaks: a hard shot straight up the board from the middle of her baseline.
            pullAndRelease(activity, 49152, 900)
            // shot == 1 means the first shot is counted, and !animating means neither client is
            // mid-animation, so the comparisons see settled positions.
            await("the shot's result on both devices", sleepMs = 10) {
                listOf(activity.ui(), binaSession.state.value).all { it.game?.shot == 1 && !it.animating }
            }
            val asha = activity.ui().game!!
            val hers = binaSession.state.value.game!!
            // The server must hold a board for the room; the !! fails the test otherwise.
            val server = app.server.carromBoard(roomId)!!
            for (board in listOf(hers, server)) {
                // Arrays are compared through toList because assertEquals on arrays compares
                // identity, not contents.
                assertEquals(board.pocketedAt.toList(), asha.pocketedAt.toList())
                assertEquals(board.pieceTimes.toList(), asha.pieceTimes.toList())
                assertEquals(board.occupied.toList(), asha.occupied.toList())
                assertEquals(board.seat, asha.seat)
            }
            // The break moved the coins from where they started.
            assertTrue(asha.pocketedAt.toList() != ShotPhysics.initialState(2).pocketedAt.toList())
        }
    }

    @Test
    fun withVoiceOnTheVoiceChatConnectsAndAReactionReachesTheOther() {
        // Bina's voice chat over her room session, as the activity's setupVoice makes Asha's.
        val binaVoice = VoiceManager(app.context, bina.id, binaSession, fetchIceServer(bina.accessToken)) {}
        // Signalling messages the second session receives are handed to its VoiceManager,
        // mirroring the activity's own wiring.
        binaSession.messageListener = binaVoice::handleSignal
        binaVoice.start(emptyList())
        val heard = mutableListOf<EmojiReaction>()
        binaSession.setOnEmoji { heard += it }
        val activity = start(launched("mode" to "online", "room" to roomId, "online" to "friends", "voice" to true))
        // onlineRoom becomes non-null once the activity has set up its voice chat.
        await("Asha's voice chat", sleepMs = 10) { activity.onlineRoom != null }
        // The activity starts the voice chat with the room's next state, here her shot's.
        awaitMyTurn(activity)
        pullAndRelease(activity, 49152, 900)
        // Both directions must report CONNECTED. A missing connection yields null through ?. and
        // counts as not yet connected.
        await("the voices connected", sleepMs = 10) {
            activity.onlineRoom!!.connections[bina.id]?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED &&
                binaVoice.connections[app.me.id]?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED
        }
        (activity.session as RalsatraRoomSession).sendEmoji(Emoji.Heart)
        await("Bina to see the heart", sleepMs = 10) { heard.isNotEmpty() }
        // single() also asserts that exactly one reaction arrived.
        assertEquals(Emoji.Heart to app.me.id, heard.single().reaction to heard.single().userId)
        binaVoice.stop()
    }

    @Test
    fun aRoomTheServerDoesNotKnowShowsTheErrorAndBackLeaves() {
        // An id app.server has no room for, in quick mode rather than friends.
        val activity = start(launched("mode" to "online", "room" to "no-such-room", "online" to "quick"))
        // The test waits for both the ERROR phase and the visible error dialog, so back is pressed
        // only while the dialog is up.
        await("the error") { activity.ui().phase == RalsatraPhase.ERROR && activity.game.errorDialog.visible }
        assertEquals("Room not found", activity.ui().errorMessage)
        // After the key event, idle(100) lets the back handling run before the finish is checked.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle(100)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun whenTheOtherLeavesIWinAndRematchAsksTheLauncherForANewRoom() {
        // The launch intent is kept so returnToLauncher can deliver the game's result against it.
        val launch = launched("mode" to "online", "room" to roomId, "online" to "friends")
        val activity = start(launch)
        awaitMyTurn(activity)
        await("Bina in the game", sleepMs = 10) { binaSession.state.value.phase == RalsatraPhase.PLAYING }
        // The second user's refresh while the game is PLAYING is what ends the game; the local
        // side, team 0, is then awaited as winner.
        binaSession.refresh()
        await("my win", sleepMs = 10) { activity.ui().phase == RalsatraPhase.FINISHED }
        assertEquals(0, activity.ui().winnerTeam)
        await("the results") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!
        // clickText returns true only if a TextView with exactly the rematch string was found and
        // clicked.
        assertTrue(clickText(dialog.window!!.decorView, app.context.getString(com.zalritec.khelwala.R.string.play_rematch)))
        assertTrue(activity.isFinishing)
        // Delivering the result to the launcher makes it call the create-room callback. routed
        // then holds its argument, true for a friends' room.
        returnToLauncher(launch, activity)
        // A friends' room plays again in a new room: the route's create-room callback with the friends flag.
        assertEquals(listOf<Any?>(true), routed)
    }
}
