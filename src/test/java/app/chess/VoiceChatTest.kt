/*
 * Two ChessRoomClients join one room without any screen, and each gets a VoiceManager. Each
 * client's keepAliveJob callback passes incoming voice signals to that manager's handleSignal. The
 * test waits for both peer connections to reach CONNECTED, then checks which side sent the offer
 * and that a mute reaches the other player. tearDown closes the sockets before cancelling the
 * scope.
 */
package app.chess

import app.account.StandInApp
import app.bot.SuccessResult
import app.voice.fetchIceServer
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.feature.games.chess.ChessViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.PeerConnection
import voice.VoiceManager

/**
 * Voice chat in an online game: each player's VoiceManager, as rememberGameVoice makes it, signals over that
 * player's ChessRoomClient (as GameStarter makes it) through the stand-in server, which relays voice_* messages.
 */
@RunWith(RobolectricTestRunner::class)
class VoiceChatTest {
    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    /**
     * The clients' coroutines run on the main dispatcher, which awaitMain drives. SupervisorJob
     * keeps one failing child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Listed so tearDown can close every socket.
     */
    private val clients = mutableListOf<ChessRoomClient>()

    @After
    fun tearDown() {
        // Closed: the shared socket client keeps an open socket's call.
        clients.forEach { it.onStart() }
        scope.cancel()
        app.shutdown()
    }

    @Test
    fun bothVoiceManagersConnectThroughTheRelayedSignalsAndAMuteReachesTheOther() {
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "chess") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        // Built directly with the view model's shared httpClient and each user's own token and id.
        val asha = ChessRoomClient(scope, ChessViewModel.httpClient, app.me.accessToken, roomId, app.me.id)
        val binas = ChessRoomClient(scope, ChessViewModel.httpClient, bina.accessToken, roomId, bina.id)
        clients += listOf(asha, binas)
        awaitMain { listOf(asha, binas).all { it.state.value.phase == GamePhase2.PLAYING } }

        val ashaVoice = VoiceManager(app.context, app.me.id, asha, fetchIceServer(app.me.accessToken)) {}
        asha.keepAliveJob = ashaVoice::handleSignal
        val heardByBina = mutableListOf<Pair<String, JSONObject>>()
        val binaVoice = VoiceManager(app.context, bina.id, binas, fetchIceServer(bina.accessToken)) {}
        // The second user's callback records every event before passing it on, so the offer and
        // mute checks can inspect what arrived.
        binas.keepAliveJob = { event, data -> heardByBina += event to data; binaVoice.handleSignal(event, data) }
        ashaVoice.start(emptyList())
        binaVoice.start(emptyList())

        awaitMain {
            ashaVoice.connections[bina.id]?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED &&
                binaVoice.connections[app.me.id]?.connectionState() == PeerConnection.PeerConnectionState.CONNECTED
        }
        // The test expects the peer with the smaller id (String comparison) to send the offer; the
        // next assertion checks that voice_offer reached the other user exactly in that case.
        val offerer = if (app.me.id < bina.id) app.me.id else bina.id
        // The local SDP must announce the microphone track under stream0/mic0.
        assertTrue(ashaVoice.connections[bina.id]!!.localDescription.description.contains("a=msid:stream0 mic0"))
        assertEquals(offerer == app.me.id, heardByBina.any { it.first == "voice_offer" })

        ashaVoice.setMuted(true)
        awaitMain { heardByBina.any { it.first == "voice_mute" } }
        // The last voice_mute received is checked; it must carry muted=true and the sender's id.
        val mute = heardByBina.last { it.first == "voice_mute" }.second
        assertEquals(listOf(true, app.me.id), listOf(mute.getBoolean("muted"), mute.getString("from")))
    }
}
