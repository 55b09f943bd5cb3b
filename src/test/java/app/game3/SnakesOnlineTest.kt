package app.game3

import app.account.StandInApp
import app.bot.SuccessResult
import app.chess.awaitMain
import app.game.screen.HttpClientFactory
import com.zalritec.khelwala.core.model.GameMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Online snakes: two users' room clients, as the snakes activity builds them, in one stand-in room. */
@RunWith(RobolectricTestRunner::class)
class SnakesOnlineTest {
    private val app = StandInApp()
    private val bina = app.server.seedUser("Bina")
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val clients = mutableListOf<GameRoomClient>()

    @After
    fun tearDown() {
        clients.forEach { it.close() }
        scope.cancel()
        app.shutdown()
    }

    @Test
    fun twoUsersInOneRoomSeeTheSamePositionsAfterEachRoll() {
        val roomId = runBlocking {
            val room = (app.games().createRoom(GameMode.TWO_PLAYER, gameType = "snakes") as SuccessResult).data
            app.games(bina).joinRoomByCode(room.roomCode!!)
            room.id
        }
        val http = HttpClientFactory.HTTP_CLIENT.invoke() as OkHttpClient
        clients += GameRoomClient(scope, http, app.me.accessToken, roomId, app.me.id)
        clients += GameRoomClient(scope, http, bina.accessToken, roomId, bina.id)
        awaitMain(20_000) { clients.all { it.uiState.value.phase == Phase.PLAYING && it.uiState.value.seats.size == 2 } }

        // The room's creator rolls first, then Bina.
        for ((turn, client) in clients.withIndex()) {
            awaitMain(20_000) { client.uiState.value.canRoll() }
            client.roll()
            awaitMain(20_000) {
                val server = app.server.snakesPositions(roomId)
                server[turn] > 0 && clients.all { it.uiState.value.shown == server && !it.uiState.value.busy }
            }
        }
        val positions = app.server.snakesPositions(roomId)
        assertTrue(positions.all { it > 0 })
        assertEquals(positions, clients[1].uiState.value.shown)
    }
}
