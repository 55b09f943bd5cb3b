// Stand-in for the game's server, which can't be had here: its room endpoints (private rooms, quick match,
// games against the computer) as the app's GameApi calls them, and the end of a room, which makes history;
// the game socket (GameSocket.kt) tells queued players of their match.
package standin.server

internal fun Router.roomRoutes(store: Store) {
    post("api/game/room/create") { call ->
        val me = call.me()
        val mode = call.required("mode").lowercase()
        if (mode != "2p" && mode != "4p") throw HttpError(400, "Invalid mode")
        val capacity = call.int("playerCount") ?: if (mode == "4p") 4 else 2
        if (capacity !in 2..4) throw HttpError(400, "Invalid player count")
        val room = newRoom(store, mode, call.str("gameType") ?: "ludo", capacity, call.int("gameDuration", "timeLimit") ?: 5)
        joinRoom(store, room, me)
        mapOf(
            "success" to true, "roomId" to room.id, "roomCode" to room.code,
            "data" to mapOf("roomId" to room.id, "roomCode" to room.code, "mode" to room.mode, "status" to room.status),
        )
    }

    post("api/game/room/join") { call ->
        val me = call.me()
        val room = call.str("roomId")?.let { store.rooms[it] }
            ?: call.str("roomCode", "inviteCode", "code")?.let { code -> store.rooms.values.firstOrNull { it.code == code.uppercase() } }
            ?: throw HttpError(404, "Room not found")
        val games = call.list("games", "acceptedGameTypes")
        if (games != null && room.gameType !in games) throw HttpError(400, "This game is not available in your app")
        val seat = joinRoom(store, room, me)
        mapOf(
            "success" to true, "roomId" to room.id,
            "data" to mapOf("room" to roomJson(room), "player" to seatJson(room, seat)),
        )
    }

    // By the room's id, or by its code (the lobby polls the room it created by its code).
    get("api/game/room/{roomId}") { call ->
        call.me()
        val key = call.param("roomId")
        val room = store.rooms[key] ?: store.rooms.values.firstOrNull { it.code == key.uppercase() } ?: throw HttpError(404, "Room not found")
        mapOf("success" to true, "data" to roomJson(room))
    }

    // One call both joins the queue and (with checkOnly) asks whether a match was made.
    post("api/game/quick-match") { call ->
        val me = call.me()
        val mode = call.required("mode").lowercase()
        if (mode != "2p" && mode != "4p") throw HttpError(400, "Invalid mode")
        val gameType = call.str("gameType") ?: "ludo"
        val checkOnly = call.bool("checkOnly") == true
        if (!checkOnly) {
            store.queue.removeIf { it.userId == me.id }
            store.matched.remove(me.id)
            store.queue += QueueEntry(me.id, mode, gameType, store.now())
            match(store, mode, gameType)
        }
        val room = store.matched[me.id]?.let { store.rooms[it] }
        if (room == null) {
            val waiting = store.queue.any { it.userId == me.id }
            return@post mapOf(
                "success" to true, "checkOnly" to checkOnly, "gameType" to gameType,
                "message" to if (waiting) "Searching for players" else "Not in queue",
            )
        }
        val seat = room.players.first { it.userId == me.id }
        mapOf(
            "success" to true, "roomId" to room.id, "playerColor" to seat.color, "position" to room.players.indexOf(seat),
            "players" to room.players.map { seatJson(room, it) }, "checkOnly" to checkOnly, "gameType" to room.gameType,
        )
    }

    route("DELETE", "api/game/queue/cancel") { call ->
        val me = call.me()
        store.queue.removeIf { it.userId == me.id }
        store.matched.remove(me.id)
        mapOf("success" to true, "message" to "Left the queue")
    }

    post("api/game/create-ai") { call ->
        val me = call.me()
        val room = newRoom(store, "ai", "ludo", 2, 5)
        val userColor = call.str("userColor") ?: COLORS[0]
        val aiColor = call.str("aiColor")?.takeIf { it != userColor } ?: COLORS.first { it != userColor }
        room.players += Seat(me.id, me.displayName, me.avatar, userColor)
        room.players += Seat("ai-${room.id}", AI_NAME, null, aiColor, isAI = true)
        room.status = "active"
        room.startedAt = store.now()
        val players = room.players.mapIndexed { i, seat ->
            mapOf(
                "userId" to seat.userId, "displayName" to (seat.name ?: ""), "avatar" to (seat.avatar ?: ""),
                "playerIndex" to i, "color" to seat.color, "isAI" to seat.isAI,
            )
        }
        mapOf("success" to true, "data" to mapOf("roomId" to room.id, "mode" to "ai", "players" to players))
    }
}

private fun newRoom(store: Store, mode: String, gameType: String, capacity: Int, duration: Int): Room {
    var code: String
    do code = (1..6).map { CODE_LETTERS[Store.random.nextInt(CODE_LETTERS.length)] }.joinToString("")
    while (store.rooms.values.any { it.code == code })
    return Room(Store.newId(), code, mode, gameType, capacity, duration, store.now()).also { store.rooms[it.id] = it }
}

/** Seats [user] in [room] (a second join returns the seat held); the room starts when full. */
internal fun joinRoom(store: Store, room: Room, user: User): Seat {
    room.players.firstOrNull { it.userId == user.id }?.let { return it }
    if (room.status != "waiting") throw HttpError(409, "Game already started")
    if (room.players.size >= room.capacity) throw HttpError(409, "Room is full")
    val color = COLORS.first { c -> room.players.none { it.color == c } }
    val seat = Seat(user.id, user.displayName, user.avatar, color)
    room.players += seat
    if (room.players.size == room.capacity) {
        room.status = "active"
        room.startedAt = store.now()
    }
    return seat
}

/** Makes a room of the longest-waiting players of one mode and game once there are enough of them. */
private fun match(store: Store, mode: String, gameType: String) {
    val needed = if (mode == "4p") 4 else 2
    val waiting = store.queue.filter { it.mode == mode && it.gameType == gameType }.sortedBy { it.since }
    if (waiting.size < needed) return
    val room = newRoom(store, mode, gameType, needed, 5)
    for (entry in waiting.take(needed)) {
        store.queue -= entry
        joinRoom(store, room, store.user(entry.userId)!!)
        store.matched[entry.userId] = room.id
    }
    // The game socket tells the matched players at once; their polls find the room too.
    for (seat in room.players) store.sockets.sendToUser(seat.userId, "match_found", mapOf("roomId" to room.id))
}

internal fun roomJson(room: Room): Map<String, Any?> = mapOf(
    "roomId" to room.id, "mode" to room.mode, "status" to room.status, "gameType" to room.gameType,
    "players" to room.players.map { seatJson(room, it) }, "currentTurn" to 0, "turnDuration" to 30,
    "gameDuration" to room.duration, "createdAt" to Store.iso(room.createdAt),
    "startedAt" to Store.iso(room.startedAt), "endedAt" to Store.iso(room.endedAt),
)

private fun seatJson(room: Room, seat: Seat): Map<String, Any?> {
    val i = room.players.indexOf(seat)
    return mapOf(
        "userId" to seat.userId, "displayName" to seat.name, "avatar" to seat.avatar, "color" to seat.color,
        "position" to i, "playerIndex" to i, "isAI" to seat.isAI, "isReady" to true, "isConnected" to true,
    )
}

/**
 * Ends [room]: [ranking] lists user ids from first place down (players left out share the last place);
 * an empty ranking is a draw. Each human player gets a history entry.
 */
internal fun finishRoom(store: Store, room: Room, ranking: List<String>, scores: Map<String, Int>) {
    if (room.status == "finished") return
    val end = store.now()
    room.status = "finished"
    room.endedAt = end
    val start = room.startedAt ?: room.createdAt
    val placements = room.players.associate { seat ->
        seat.userId to if (ranking.isEmpty()) 0 else ranking.indexOf(seat.userId).let { if (it < 0) ranking.size + 1 else it + 1 }
    }
    val players = room.players.map { MatchPlayer(it.userId, it.name, it.avatar, it.color, placements.getValue(it.userId), scores[it.userId] ?: 0) }
    for (seat in room.players.filter { !it.isAI && store.user(it.userId) != null }) {
        val placement = placements.getValue(seat.userId)
        val result = when (placement) { 0 -> "draw"; 1 -> "win"; else -> "loss" }
        store.results += Result(
            Store.newId(), seat.userId, room.id, room.gameType, room.mode, result, placement, xpFor(result),
            scores[seat.userId], ((end.toEpochMilli() - start.toEpochMilli()) / 1000).toInt(), start, end, players,
        )
    }
    store.queue.removeIf { e -> room.players.any { it.userId == e.userId } }
    room.players.forEach { if (store.matched[it.userId] == room.id) store.matched.remove(it.userId) }
}

internal fun xpFor(result: String) = when (result) { "win" -> Store.XP_WIN; "draw" -> Store.XP_DRAW; else -> Store.XP_LOSS }

private val COLORS = listOf("red", "green", "yellow", "blue")
private const val CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
/** The name the app itself gives the computer player (its AISettings default). */
private const val AI_NAME = "KhelWala AI"
