// Stand-in for the game's server, which can't be had here: Ludo rooms, where the server decides the dice and the
// turns. Each room runs on the app's own offline room engine (app.core.TaggedHolder with OfflineRooms' settings), the
// same one the offline rooms run on, and its events go out through the app's GameEventBroadcaster to every player's
// socket, on the broadcaster's job queue: a server thread that runs one task at a time under the store's lock (a
// server has no main thread; the offline rooms' queue runs on the app's). It hands each player a session key
// (room/session_key) and refuses a roll or move whose HMAC-SHA256 signature ("ROLL|MOVE:0:nonce:timestamp", keyed by
// that key) doesn't match. When its game ends, the room ends as the others do (finishRoom: history, XP). Its own code,
// written from the app's GameWebSocket.
package standin.server

import app.core.TaggedHolder
import app.game2.GameEventBroadcaster
import app.game2.OfflineRooms
import app.game2.parseJson
import app.game2.playersList
import app.scheduling.ScheduledJobs
import game.core.GameRoom2
import game.core.GameRules
import game.core.GameTick
import game.core.MoveAction
import game.core.RollAction
import java.security.SecureRandom
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal class LudoRooms(private val store: Store) : GameHandler {
    private inner class Game(room: Room, sockets: Sockets) {
        val engine: TaggedHolder = OfflineRooms.createConfig(room.capacity)
        val state: GameRoom2 = engine.createRoom(room.id, if (room.capacity == 4) "4p" else "2p", store.now().toEpochMilli())
        val queue = ScheduledJobs(20, rooms)
        val keys = HashMap<String, String>()
        val joined = HashSet<String>()
        // It sends from the room's queue, which holds the store's lock. The game's end, however it came, ends the room:
        // only a finished game's frames are read, for its game_ended.
        val broadcaster = GameEventBroadcaster(state, engine, queue, "", "", 0, "", true) { frame ->
            if (state.status == "finished") {
                (parseJson(frame) as Map<*, *>).takeIf { it["event"] == "game_ended" }?.let { end(room, it["data"] as Map<*, *>) }
            }
            sockets.sendToRoomRaw(room, frame)
        }.also { it.connected = true }

        init {
            room.players.forEach { seat -> state.addPlayer(seat.userId, seat.name ?: "", seat.avatar ?: "", seat.isAI, store.now().toEpochMilli()) }
        }
    }

    private val games = HashMap<String, Game>()

    /** The rooms' job queues' thread: one task at a time, in order, holding the store's lock as a socket's messages do. */
    private val rooms = object : CoroutineDispatcher() {
        private val serial = Dispatchers.Default.limitedParallelism(1)
        override fun dispatch(context: CoroutineContext, block: Runnable) = serial.dispatch(context, Runnable { synchronized(store) { block.run() } })
    }

    private fun game(sockets: Sockets, room: Room): Game = games.getOrPut(room.id) { Game(room, sockets) }

    override fun roomState(room: Room): Map<String, Any?> {
        val game = games[room.id] ?: return emptyMap()
        return mapOf("players" to playersList(game.state))
    }

    /** A player's client joined: its session key, the seats with their colours; once all are in, board_init. */
    override fun onJoin(sockets: Sockets, room: Room, user: User) {
        val game = game(sockets, room)
        room.players.filter { seat -> game.state.findPlayer(seat.userId) == null }.forEach { seat ->
            game.state.addPlayer(seat.userId, seat.name ?: "", seat.avatar ?: "", seat.isAI, store.now().toEpochMilli())
        }
        val key = game.keys.getOrPut(user.id) { ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) } }
        sockets.sendToUser(user.id, "room/session_key", mapOf("session_key" to key))
        game.joined += user.id
        game.state.findPlayer(user.id)?.wsConnected = true
        sockets.sendToRoom(room, "room/update", mapOf("players" to playersList(game.state), "status" to game.state.status))
        val humans = game.state.players.filter { !it.isAi }.map { it.userId }
        val full = game.state.players.size >= if (game.state.mode == "4p") 4 else 2
        if (full && game.joined.containsAll(humans) && !game.state.started && game.state.status == "waiting") {
            game.state.started = true
            sockets.sendToRoom(room, "board_init", mapOf("roomId" to room.id, "players" to playersList(game.state), "mode" to game.state.mode))
        }
    }

    override fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean {
        val game = game(sockets, room)
        when (event) {
            "game/board_loaded" -> game.queue.post {
                val allReady = GameRules.markPlayerReady(game.state, user.id)
                if (allReady && game.state.started) {
                    game.state.started = false
                    room.status = "active"
                    game.broadcaster.processEvents(game.engine.advanceGame(game.state, GameTick, System.currentTimeMillis()))
                }
            }
            "game/ready" -> sockets.sendToUser(user.id, "ready_acknowledged", null)
            "game/roll", "game/move" -> {
                val type = if (event == "game/roll") "ROLL" else "MOVE"
                if (!signed(game.keys[user.id], type, data)) {
                    sockets.sendToUser(user.id, "error", mapOf("code" to "INVALID_SIGNATURE", "message" to "Action not signed"))
                    return true
                }
                val pieceId = (data["pieceId"] as? Number)?.toInt() ?: 0
                game.queue.post {
                    val action = if (event == "game/roll") RollAction(user.id) else MoveAction(user.id, pieceId)
                    game.broadcaster.processEvents(game.engine.advanceGame(game.state, action, System.currentTimeMillis()))
                }
            }
            "game/move-complete", "game/sync" -> {}
            else -> return false
        }
        return true
    }

    /** Records the ended game's [ended] placements, first place first (none in a tie), as the other rooms' ends do. */
    private fun end(room: Room, ended: Map<*, *>) {
        val placements = (ended["placements"] as List<*>).map { it as Map<*, *> }.sortedBy { (it["placement"] as Number).toInt() }
        val scores = placements.associate { it["userId"] as String to (it["score"] as Number).toInt() }
        finishRoom(store, room, if (ended["isTie"] == true) emptyList() else placements.map { it["userId"] as String }, scores)
    }

    /** Whether [data] carries the HMAC-SHA256 of "TYPE:0:action_id:timestamp" under the player's session [key]. */
    private fun signed(key: String?, type: String, data: Map<*, *>): Boolean {
        if (key == null) return false
        val nonce = data["action_id"] as? String ?: return false
        val timestamp = (data["timestamp"] as? Number)?.toLong() ?: return false
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val expected = mac.doFinal("$type:0:$nonce:$timestamp".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        return expected == data["signature"]
    }

    /** The room's game, for tests. */
    fun state(roomId: String): GameRoom2? = games[roomId]?.state
}
