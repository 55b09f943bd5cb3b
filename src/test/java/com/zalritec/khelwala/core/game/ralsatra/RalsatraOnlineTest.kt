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

/**
 * Carrom online: Asha in the game activity from the launcher's online intent, and Bina on her own device (the app's
 * room session with her token), in one room of the stand-in server, which plays each shot on the app's physics.
 */
class RalsatraOnlineTest : RalsatraTestBase() {

    @Test
    fun twoUsersInOneRoomEndAShotWithTheSameBoard() {
        val bina = app.server.seedUser("Bina")
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "ralsatra") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        val binaScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        val binaSession = RalsatraRoomSession(binaScope, HttpClientProvider.CLIENT_PROVIDER() as OkHttpClient, bina.accessToken, roomId, bina.id)
        try {
            val activity = start(launched("mode" to "online", "room" to roomId, "online" to "friends"))
            assertTrue(activity.session is RalsatraRoomSession)
            awaitMyTurn(activity)
            await("Bina in the game") { binaSession.state.value.phase == RalsatraPhase.PLAYING && binaSession.state.value.game != null }
            // Asha breaks: a hard shot straight up the board from the middle of her baseline.
            pullAndRelease(activity, 49152, 900)
            await("the shot's result on both devices") {
                listOf(activity.ui(), binaSession.state.value).all { it.game?.shot == 1 && !it.animating }
            }
            val asha = activity.ui().game!!
            val hers = binaSession.state.value.game!!
            val server = app.server.carromBoard(roomId)!!
            for (board in listOf(hers, server)) {
                assertEquals(board.pocketedAt.toList(), asha.pocketedAt.toList())
                assertEquals(board.pieceTimes.toList(), asha.pieceTimes.toList())
                assertEquals(board.occupied.toList(), asha.occupied.toList())
                assertEquals(board.seat, asha.seat)
            }
            // The break moved the coins from where they started.
            assertTrue(asha.pocketedAt.toList() != ShotPhysics.initialState(2).pocketedAt.toList())
        } finally {
            binaSession.refresh()
            binaScope.cancel()
        }
    }
}
