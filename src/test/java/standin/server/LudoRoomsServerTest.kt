package standin.server

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A Ludo room on the stand-in server run by itself (stubs/standin/run.sh): a plain JVM, with no Android main thread. */
class LudoRoomsServerTest {
    private val http = OkHttpClient()

    /**
     * Posts body as JSON with the user's bearer token and parses the reply as a JSON object. path
     * is appended to server with no separator, so server has to end in a slash.
     */
    private fun call(server: String, path: String, token: String, body: Map<String, Any?>): Map<*, *> {
        val request = Request.Builder().url(server + path).header("Authorization", "Bearer $token")
            .post(Json.write(body).toRequestBody("application/json".toMediaType())).build()
        // A reply with no body fails at the !!, and one that isn't a JSON object fails at the
        // cast; use closes the response either way.
        return http.newCall(request).execute().use { Json.read(it.body!!.string()) as Map<*, *> }
    }

    /** A player's socket in the room: what it receives, by event, and a way to send. */
    private inner class Player(server: String, token: String, roomId: String) {
        /**
         * OkHttp's listener thread fills this queue and the test thread drains it, so it has to be
         * a thread-safe queue.
         */
        val frames = LinkedBlockingQueue<Map<*, *>>()
        val socket: WebSocket = http.newWebSocket(Request.Builder().url("${server}ws?token=$token").build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { frames += Json.read(text) as Map<*, *> }
            // A broken socket becomes a frame of its own, so await fails at once instead of
            // waiting out its timeout.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { frames += mapOf("event" to "failure") }
        })
        /**
         * The join is sent while the socket may still be connecting; OkHttp queues it until the
         * socket opens.
         */
        init { send("room/join", mapOf("roomId" to roomId)) }
        fun send(event: String, data: Map<String, Any?>) = socket.send(Json.write(mapOf("event" to event, "data" to data)))
        /**
         * Frames that don't match are taken off the queue and lost, so a later await can't see
         * them. Callers therefore have to await events in the order they arrive.
         */
        fun await(event: String, seconds: Long = 10, match: (Map<*, *>) -> Boolean = { true }): Map<*, *> {
            val until = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
            while (true) {
                // Each poll waits only for what is left of one deadline, so with seconds = 10 the
                // whole search ends after about 10 s, however many frames it skips. Once the
                // deadline has passed, poll returns null at once.
                val frame = frames.poll(until - System.nanoTime(), TimeUnit.NANOSECONDS) ?: error("no $event")
                if (frame["event"] == "failure") error("the socket failed waiting for $event")
                if (frame["event"] == event && match(frame["data"] as Map<*, *>)) return frame["data"] as Map<*, *>
            }
        }
    }

    /** Asha's 2-player room with Bina joined, both players' sockets in it, each one's session key, and the board loaded. */
    private fun startRoom(url: String, asha: StandInServer.SeededUser, bina: StandInServer.SeededUser): Pair<Map<String, Player>, Map<String, String>> {
        val made = call(url, "api/game/room/create", asha.accessToken, mapOf("mode" to "2p", "gameType" to "ludo"))
        call(url, "api/game/room/join", bina.accessToken, mapOf("roomCode" to made["roomCode"]))
        val roomId = made["roomId"] as String
        val players = listOf(asha, bina).associate { it.id to Player(url, it.accessToken, roomId) }
        // These awaits run one player at a time, and each player's session_key has to arrive
        // before its board_init, which the next line awaits.
        val keys = players.mapValues { (_, p) -> p.await("room/session_key")["session_key"] as String }
        players.values.forEach { it.await("board_init"); it.send("game/board_loaded", emptyMap()) }
        return players to keys
    }

    @Test
    fun aRoomStartsAndDecidesTheRollOfThePlayerOnTurn() {
        val server = StandInServer()
        val url = server.start().toString()
        val asha = server.seedUser("Asha")
        val (players, keys) = startRoom(url, asha, server.seedUser("Bina"))
        // The room's queue starts the game off any main thread, and the player on turn rolls, signed with the room's key.
        val started = players.getValue(asha.id).await("game_started")
        val onTurn = (started["currentPlayer"] as Map<*, *>)["userId"] as String
        val nonce = "roll-1"
        val timestamp = System.currentTimeMillis()
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(keys.getValue(onTurn).toByteArray(), "HmacSHA256")) }
        // The hex is lower case, with two digits per byte. Java's formatter treats a negative Byte
        // as unsigned, so -1 gives ff and 10 gives 0a.
        val signature = mac.doFinal("ROLL:0:$nonce:$timestamp".toByteArray()).joinToString("") { "%02x".format(it) }
        players.getValue(onTurn).send("game/roll", mapOf("action_id" to nonce, "timestamp" to timestamp, "signature" to signature))
        players.values.forEach { player -> assertTrue(player.await("game/event") { it["type"] == "dice_rolled" }.isNotEmpty()) }
        players.values.forEach { it.socket.close(1000, null) }
    }

    @Test
    fun aGameEndedByMissedTurnsReachesTheWinnersHistory() {
        val server = StandInServer()
        val url = server.start().toString()
        val bina = server.seedUser("Bina")
        val (players, _) = startRoom(url, server.seedUser("Asha"), bina)
        // Neither rolls: Asha, on turn first, misses her third turn first and is out; Bina is left and wins.
        val ended = players.getValue(bina.id).await("game_ended", seconds = 60)
        assertEquals(bina.id, ended["winnerUserId"])
        val request = Request.Builder().url(url + "api/game/history").header("Authorization", "Bearer ${bina.accessToken}").build()
        val games = http.newCall(request).execute().use { Json.read(it.body!!.string()) as Map<*, *> }["games"] as List<*>
        val game = games.single() as Map<*, *>
        assertEquals(listOf("ludo", "win"), listOf(game["gameType"], game["result"]))
        players.values.forEach { it.socket.close(1000, null) }
    }
}
