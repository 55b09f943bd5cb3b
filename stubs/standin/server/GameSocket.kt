// Stand-in for the game's server, which can't be had here: its game socket (`ws?token=` on the server's
// host), as the app's socket clients speak it (app/chess/GameSocketListener and the game clients). Messages
// are envelopes `{event, data, timestamp}`; a client joins a room's channel with `room/join {roomId}`, and
// what it sends there goes to the room's other players, unless the room's game has a handler (plugged in by
// that game's step) that decides, calling the app's own engine for that game. Its own code, written from
// the app's clients.
package standin.server

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** The socket's upgrade: the user is known by the token in the query, as the app sends it. */
internal fun Router.socketRoutes(store: Store) {
    get("ws", open = true) { call ->
        val user = store.userByToken(call.query("token")) ?: throw HttpError(401, "Unauthorized")
        MockResponse().withWebSocketUpgrade(store.sockets.listener(user))
    }
}

/**
 * A game whose server decides (dice, turns, questions, the board after a shot): registered in
 * [Sockets.handlers] under its game type, it answers its players' messages through [Sockets].
 */
internal interface GameHandler {
    /** Fields added to the room's JSON in the room events (say, the game's state under its name). */
    fun roomState(room: Room): Map<String, Any?> = emptyMap()

    /** [user] joined the room's channel (sent after `room/joined`). */
    fun onJoin(sockets: Sockets, room: Room, user: User) {}

    /** A player's message in the room; true when handled here, false to relay it to the other players. */
    fun onMessage(sockets: Sockets, room: Room, user: User, event: String, data: Map<*, *>): Boolean = false

    /** [userId] left the room's channel: by `room/leave`, or [dropped] with the connection (sent after `player_left`). */
    fun onLeave(sockets: Sockets, room: Room, userId: String, dropped: Boolean) {}
}

/** The open sockets by user, the room channel each one joined, and the games' handlers. Guarded by the store's lock. */
internal class Sockets(private val store: Store) {
    private val byUser = HashMap<String, MutableList<WebSocket>>()
    private val rooms = HashMap<WebSocket, String>()
    private val owners = HashMap<WebSocket, String>()

    /** Game type to its handler; a game without one has its messages relayed. */
    val handlers = HashMap<String, GameHandler>()

    fun listener(user: User): WebSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(store) {
            byUser.getOrPut(user.id) { mutableListOf() } += webSocket
            owners[webSocket] = user.id
        }

        override fun onMessage(webSocket: WebSocket, text: String) = synchronized(store) {
            val message = try {
                Json.read(text) as? Map<*, *>
            } catch (e: Exception) {
                null
            } ?: return@synchronized send(webSocket, "error", mapOf("code" to "BAD_MESSAGE", "message" to "Malformed message"))
            val user = store.user(user.id) ?: return@synchronized
            receive(webSocket, user, message["event"] as? String ?: "", message["data"] as? Map<*, *> ?: emptyMap<String, Any?>())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = synchronized(store) { drop(webSocket) }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(store) { drop(webSocket) }
    }

    /** Sends one envelope to [socket]. */
    fun send(socket: WebSocket, event: String, data: Any?) {
        socket.send(Json.write(mapOf("event" to event, "data" to data, "timestamp" to store.now().toEpochMilli())))
    }

    /** Sends to every socket [userId] has open (say, `match_found` to a queued player). */
    fun sendToUser(userId: String, event: String, data: Any?) {
        byUser[userId]?.toList()?.forEach { send(it, event, data) }
    }

    /** Sends to the sockets joined to [room]'s channel, leaving out [exceptUserId]'s. */
    fun sendToRoom(room: Room, event: String, data: Any?, exceptUserId: String? = null) {
        rooms.filterValues { it == room.id }.keys.filter { owners[it] != exceptUserId }.forEach { send(it, event, data) }
    }

    /** Sends an already written envelope to the sockets joined to [room]'s channel (a game handler's own frames). */
    fun sendToRoomRaw(room: Room, frame: String) {
        rooms.filterValues { it == room.id }.keys.forEach { it.send(frame) }
    }

    /** Whether [userId] has a socket joined to [room]'s channel. */
    fun inRoom(room: Room, userId: String): Boolean = rooms.any { (socket, id) -> id == room.id && owners[socket] == userId }

    /** The room as the room events carry it: the room's JSON with its game's state. */
    fun roomEventJson(room: Room): Map<String, Any?> = roomJson(room) + (handlers[room.gameType]?.roomState(room) ?: emptyMap())

    private fun receive(socket: WebSocket, user: User, event: String, data: Map<*, *>) {
        when (event) {
            "room/join" -> {
                val room = (data["roomId"] as? String)?.let { id -> store.rooms[id] ?: store.rooms.values.firstOrNull { it.code == id } }
                if (room == null || room.players.none { it.userId == user.id }) {
                    return send(socket, "error", mapOf("code" to "ROOM_NOT_FOUND", "message" to "Room not found"))
                }
                val again = rooms[socket] == room.id
                rooms[socket] = room.id
                send(socket, "room/joined", mapOf("room" to roomEventJson(room), "userId" to user.id))
                if (!again) sendToRoom(room, "player_joined", mapOf("room" to roomEventJson(room), "userId" to user.id), user.id)
                handlers[room.gameType]?.onJoin(this, room, user)
            }
            "room/leave" -> leave(socket, user.id)
            "client_ping" -> send(socket, "client_pong", emptyMap<String, Any?>())
            // A reaction goes to everyone in the room, the sender too, with who sent it and from which seat.
            "emoji/send" -> {
                val room = rooms[socket]?.let { store.rooms[it] }
                    ?: return send(socket, "error", mapOf("code" to "NOT_IN_ROOM", "message" to "Join a room first"))
                val seat = room.players.indexOfFirst { it.userId == user.id }
                sendToRoom(room, "emoji/reaction", mapOf(
                    "userId" to user.id, "emojiId" to data["emojiId"], "seat" to seat,
                    "color" to room.players.getOrNull(seat)?.color, "ts" to store.now().toEpochMilli(),
                ))
            }
            else -> {
                val room = rooms[socket]?.let { store.rooms[it] }
                    ?: return send(socket, "error", mapOf("code" to "NOT_IN_ROOM", "message" to "Join a room first"))
                if (handlers[room.gameType]?.onMessage(this, room, user, event, data) == true) return
                relay(room, user, event, data)
            }
        }
    }

    /** Hands a player's message on to the room's other players, with who sent it; one naming `to` goes to that player alone. */
    private fun relay(room: Room, from: User, event: String, data: Map<*, *>) {
        val out = LinkedHashMap<Any?, Any?>(data).apply { put("from", from.id) }
        val to = data["to"] as? String
        if (to == null) sendToRoom(room, event, out, from.id)
        else if (room.players.any { it.userId == to }) rooms.filterValues { it == room.id }.keys.filter { owners[it] == to }.forEach { send(it, event, out) }
    }

    private fun leave(socket: WebSocket, userId: String, dropped: Boolean = false) {
        val room = rooms.remove(socket)?.let { store.rooms[it] } ?: return
        sendToRoom(room, "player_left", mapOf("room" to roomEventJson(room), "userId" to userId), userId)
        handlers[room.gameType]?.onLeave(this, room, userId, dropped)
    }

    private fun drop(socket: WebSocket) {
        val userId = owners.remove(socket) ?: return
        leave(socket, userId, dropped = true)
        byUser[userId]?.remove(socket)
    }
}
