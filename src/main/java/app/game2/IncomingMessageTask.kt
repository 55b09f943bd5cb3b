/*
 * Runs one unit of work posted by the socket listener. A message task parses a text frame as a
 * JSON object and dispatches it by its "event" string to room join or leave, game actions, board
 * readiness, state queries, relayed signaling or ping. A close task tears down the server side.
 * Both kinds read and change state held on the listener's server object: room, connected and
 * closed flags, and timers. The listener must have server, and for closing onDispose, assigned
 * before any task runs. Game actions go through clock.advanceGame and the outcome is handed to
 * server.processEvents. Replies go out through send, which can skip the sender, or through
 * sendUnsequenced, and failures are reported with sendError instead of being thrown.
 */
package app.game2

import com.zalritec.khelwala.core.game.offline.GoJson.ParseException
import com.zalritec.khelwala.core.game.offline.engine.RuleViolation
import game.core.ForfeitAction
import game.core.GameRules
import game.core.MoveAction
import game.core.RollAction
import game.core.SkipAction
import game.core.addPlayer
import java.util.TreeMap
import kotlinx.coroutines.cancel

/**
 * Used as a plain function. kind selects the message or close path, and text carries the frame
 * body or the close reason.
 */
class IncomingMessageTask(
    private val kind: Int,
    private val session: GameSocketListener,
    private val text: String?,
) : () -> Unit {
    override fun invoke() {
        // A kind other than the two constants matches no branch, so the task does nothing.
        when (kind) {
            KIND_MESSAGE -> {
                // Checked again here because the close may be requested after this task was
                // queued; a message queued before the close then does nothing.
                if (session.closed.get()) return
                val server = session.server
                if (server.closed) return
                // A parse failure and a JSON value that is not an object, such as an array or a
                // bare number, both end in the same INVALID_MESSAGE reply; the exception itself is
                // not passed on.
                val parsed = try {
                    (parseJson(text) as? Map<String, Any?>)
                        ?: throw ParseException("not an object", 0)
                } catch (e: Exception) {
                    server.sendError("INVALID_MESSAGE", "Failed to parse message")
                    return
                }

                // A missing or non-string event becomes the empty string, which falls to the else
                // branch and is reported as an unknown event.
                val event = parsed["event"] as? String ?: ""
                val data = parsed["data"]

                val clock = server.clock
                val scheduler = server.scheduler
                // The sender's identity comes from the server object, never from the message
                // payload.
                val playerId = server.playerName

                when (event) {
                    "room/join" -> {
                        // data must be an object. A missing or non-string roomId becomes "" and
                        // then fails the id check below unless the room id is also empty.
                        val dataMap = data as? Map<String, Any?>
                            ?: return server.sendError("INVALID_DATA", "Invalid join room data")
                        val roomId = dataMap["roomId"] as? String ?: ""
                        val room = server.room
                            ?: return server.sendError("ROOM_NOT_FOUND", "Room not found")
                        // Only the single room held by this server can be joined; any other id is
                        // reported as not found rather than looked up.
                        if (room.roomId != roomId) {
                            return server.sendError("ROOM_NOT_FOUND", "Room not found")
                        }
                        val now = System.currentTimeMillis()

                        if (room.status == "active") {
                            // Check if this player already exists in the room (reconnection during game)
                            val existingPlayer = room.findPlayer(playerId)
                            if (existingPlayer != null) {
                                // Player already connected: just confirm the join
                                if (existingPlayer.wsConnected && existingPlayer.state == "ACTIVE") {
                                    // A repeat join from a player who is already connected and
                                    // ACTIVE only confirms the join; no broadcast goes out and no
                                    // player fields change.
                                    server.connected = true
                                    server.sendUnsequenced(
                                        "room/joined",
                                        toMap(
                                            "room" to room.roomToMap(),
                                            "player" to existingPlayer.playerToMap(),
                                        ),
                                    )
                                    return
                                }
                                // Player previously disconnected - reconnect them
                                existingPlayer.state = "ACTIVE"
                                // Reconnecting resets joinedAt to now, so the player's earlier
                                // join time is not kept.
                                existingPlayer.wsConnected = true
                                existingPlayer.joinedAt = now
                                server.connected = true

                                // Send reconnected event with current game state
                                val timeLeft = server.timeLeftSeconds()
                                // A deadline of 0 means no turn deadline is set. Example: a
                                // deadline 7,400 ms ahead with timeLeftSeconds of 15 gives 7. A
                                // deadline already passed or under one second away gives 0 or
                                // less, and the full timeLeft is used instead.
                                val remainingSeconds = if (room.turnDeadline != 0L) {
                                    val remaining = ((room.turnDeadline - now) / 1000L).toInt()
                                    if (remaining >= 1 && remaining < server.timeLeftSeconds()) remaining else timeLeft
                                } else {
                                    timeLeft
                                }

                                // startedAt falls back to a fixed constant when createdAt is 0, so
                                // the field is never sent as zero.
                                server.sendUnsequenced(
                                    "reconnected",
                                    toMap(
                                        "room" to room.roomToMap(),
                                        "player" to existingPlayer.playerToMap(),
                                        "turnTimeout" to server.timeLeftSeconds(),
                                        "timeLeft" to remainingSeconds,
                                        "startedAt" to (if (room.createdAt == 0L) -62135596800000L else room.createdAt),
                                    ),
                                )

                                // Notify other players about reconnection
                                server.send(
                                    "player_reconnected",
                                    toMap(
                                        "playerId" to playerId,
                                        "displayName" to existingPlayer.displayName,
                                    ),
                                    exceptPlayer = true,
                                )
                                return
                            }
                            // Player not in room and game is active - reject
                            server.sendError("ROOM_NOT_JOINABLE", "Game already in progress")
                            return
                        }

                        // Any status other than active or waiting, for example a finished room,
                        // refuses new joins.
                        if (room.status != "waiting") {
                            server.sendError("ROOM_NOT_JOINABLE", "Room is not accepting new players")
                            return
                        }

                        // Look for existing player (auto-reconnect or duplicate join)
                        var player = room.findPlayer(playerId)
                        // Profile values come from server fields: roomCode supplies an explicit
                        // avatar URL, clientId the display name, and timeoutSeconds a number used
                        // to build an avatar path.
                        val requestedAvatar = server.roomCode
                        val clientName = server.clientId
                        val avatarBucket = server.timeoutSeconds

                        // Existing player: refresh state, avatar and name
                        if (player != null) {
                            player.wsConnected = true
                            player.state = "ACTIVE"
                            // Avatar order: a non-blank requested URL first, then the numbered
                            // path when the number is above 0 (3 gives /user/user3.webp), then the
                            // existing avatar. /user/user1.webp is used only when the existing
                            // avatar is empty.
                            if (requestedAvatar.isNotBlank()) {
                                player.avatarUrl = requestedAvatar
                            } else if (avatarBucket > 0) {
                                player.avatarUrl = "/user/user$avatarBucket.webp"
                            } else if (player.avatarUrl.isEmpty()) {
                                player.avatarUrl = "/user/user1.webp"
                            }
                            // An empty client name keeps the stored display name.
                            if (clientName.isNotEmpty()) {
                                player.displayName = clientName
                            }
                        } else {
                            // New players follow the same order, except there is no earlier avatar
                            // to keep.
                            val avatarUrl = when {
                                requestedAvatar.isNotBlank() -> requestedAvatar
                                avatarBucket > 0 -> "/user/user$avatarBucket.webp"
                                else -> "/user/user1.webp"
                            }
                            // A null from addPlayer is treated as a full room; the join ends with
                            // JOIN_FAILED and nothing is broadcast.
                            player = room.addPlayer(
                                userId = playerId,
                                displayName = clientName,
                                avatarUrl = avatarUrl,
                                isAi = false,
                                nowMs = now,
                            ) ?: run {
                                server.sendError("JOIN_FAILED", "room is full")
                                return
                            }
                            player.wsConnected = true
                        }
                        server.connected = true

                        // Multiplayer: activate every human player in the room
                        val allPlayers = room.players
                        // With useRealNames set, every non-AI player is marked connected and
                        // ACTIVE, not only the joiner, so the start check below finds no pending
                        // human.
                        if (server.useRealNames) {
                            allPlayers.filter { !it.isAi }.forEach {
                                it.wsConnected = true
                                it.state = "ACTIVE"
                            }
                        }

                        // The joiner receives room/joined unsequenced, while the other players
                        // receive player_joined through send with the sender excluded.
                        server.sendUnsequenced(
                            "room/joined",
                            toMap(
                                "room" to room.roomToMap(),
                                "player" to player.playerToMap(),
                            ),
                        )
                        server.send(
                            "player_joined",
                            toMap(
                                "player" to player.playerToMap(),
                                "room" to room.roomToMap(),
                            ),
                            exceptPlayer = true,
                        )

                        // Start once the room is full and every human player is connected
                        val requiredPlayers = when (room.mode) {
                            "4p" -> 4
                            else -> 2
                        }

                        // Start only when the player count reaches the mode's size and no human
                        // has wsConnected false; AI players never block the start. A "4p" room with
                        // three players does not start here.
                        if (allPlayers.size >= requiredPlayers) {
                            var anyPending = false
                            for (value in allPlayers) {
                                if (!value.isAi && !value.wsConnected) {
                                    anyPending = true; break
                                }
                            }
                            // started stays true until game/board_loaded finds every player ready;
                            // it acts as the marker that the board phase is open.
                            if (!anyPending) {
                                room.started = true
                                room.lastActionAt = now
                                server.send(
                                    "board_init",
                                    toMap(
                                        "roomId" to roomId,
                                        "players" to playerList(room),
                                        "mode" to room.mode,
                                    ),
                                    exceptPlayer = false,
                                )
                                // Any earlier turn timer is cancelled first, so turnTimer holds
                                // only the latest one. The new timer runs RoomActions with code 3
                                // after 15,000 ms.
                                server.turnTimer?.cancel()
                                server.turnTimer = scheduler.schedule(15000L, RoomActions(server, 3))
                            }
                        }
                    }
                    "room/leave" -> {
                        // A leave from a session that is not connected is ignored without a reply.
                        if (!server.connected) return
                        val room = server.room ?: return

                        if (room.status == "waiting") {
                            // Every entry with this user id is removed, duplicates included.
                            room.players.removeAll { it.userId == server.playerName }
                            // Remove the room once empty
                            if (room.players.isEmpty()) {
                                server.endTimer?.cancel()
                                server.endTimer = null
                                server.room?.let {
                                    server.room = null
                                    server.expiryTimer?.cancel()
                                    server.expiryTimer = null
                                    RoomRemover.invoke(it.roomId)
                                }
                            }
                            server.send(
                                "player_left",
                                toMap("playerId" to playerId, "room" to room.roomToMap()),
                                exceptPlayer = false,
                            )
                        } else if (room.status == "active") {
                            // In an active game, leaving counts as a forfeit through the game
                            // clock, but only when useRealNames is false; otherwise the game
                            // itself is not changed.
                            if (!server.useRealNames) {
                                val now = System.currentTimeMillis()
                                server.processEvents(clock.advanceGame(room, ForfeitAction(playerId), now))
                            }
                        }
                        // connected is cleared in every case, including statuses other than
                        // waiting and active, so later game events from this session get
                        // NOT_IN_ROOM.
                        server.connected = false
                    }
                    "game/roll" -> {
                        if (!server.connected) {
                            server.sendError("NOT_IN_ROOM", "Not in a room")
                            return
                        }
                        val room = server.room
                            ?: return server.sendError("ROOM_NOT_FOUND", "Room not found")

                        // Roll data must be an object, though none of its contents are read.
                        if (data !is Map<*, *>) {
                            return server.sendError("INVALID_DATA", "Invalid roll data")
                        }
                        // The acting user comes from resolveName for the room, not directly from
                        // playerName.
                        val userId = server.resolveName(room)

                        val now = System.currentTimeMillis()
                        val outcome = clock.advanceGame(room, RollAction(userId), now)
                        server.processEvents(outcome)
                    }
                    "game/move" -> {
                        if (!server.connected) {
                            server.sendError("NOT_IN_ROOM", "Not in a room")
                            return
                        }
                        val room = server.room
                            ?: return server.sendError("ROOM_NOT_FOUND", "Room not found")

                        val dataMap = data as? Map<String, Any?>
                            ?: return server.sendError("INVALID_DATA", "Invalid move data")
                        // pieceId accepts a JSON integer read as Long or a whole Double, so 2.0
                        // gives 2 and 2.5 is rejected. A missing pieceId gives 0, and strings or
                        // other types are rejected.
                        val pieceId = when (val pid = dataMap["pieceId"]) {
                            null -> 0
                            is Long -> pid.toInt()
                            is Double -> {
                                if (pid != kotlin.math.floor(pid)) {
                                    return server.sendError("INVALID_DATA", "Invalid move data")
                                }
                                pid.toInt()
                            }
                            else -> return server.sendError("INVALID_DATA", "Invalid move data")
                        }
                        val userId = server.resolveName(room)

                        val now = System.currentTimeMillis()
                        val outcome = clock.advanceGame(room, MoveAction(userId, pieceId), now)
                        server.processEvents(outcome)
                    }
                    "game/move-complete" -> {
                        // Nothing to do
                    }
                    "game/skip-turn" -> {
                        if (!server.connected) {
                            server.sendError("NOT_IN_ROOM", "Not in a room")
                            return
                        }
                        val room = server.room
                            ?: return server.sendError("ROOM_NOT_FOUND", "Room not found")
                        // Skipping takes no payload; data is not checked here.
                        val userId = server.resolveName(room)
                        val now = System.currentTimeMillis()
                        val outcome = clock.advanceGame(room, SkipAction(userId), now)
                        server.processEvents(outcome)
                    }
                    "game/board_loaded" -> {
                        if (!server.connected) return
                        val room = server.room ?: return
                        // The fold ignores its accumulator. With useRealNames, each human is
                        // marked ready in list order, and allReady is the value returned for the
                        // last human. A RuleViolation from any call makes it false.
                        val allReady = try {
                            if (server.useRealNames) {
                                room.players.filter { !it.isAi }.fold(false) { _, p -> GameRules.markPlayerReady(room, p.userId) }
                            } else {
                                GameRules.markPlayerReady(room, playerId)
                            }
                        } catch (e: RuleViolation) {
                            false
                        }

                        // room.round is reported as boardsLoaded, and waitingForAll is simply the
                        // inverse of allReady.
                        server.sendUnsequenced(
                            "board_loaded_acknowledged",
                            toMap(
                                "boardsLoaded" to room.round,
                                "waitingForAll" to !allReady,
                            ),
                        )
                        server.send(
                            "game/event",
                            toMap(
                                "type" to "board_loaded",
                                "playerId" to playerId,
                                "boardsLoaded" to room.round,
                                "allLoaded" to allReady,
                            ),
                            exceptPlayer = true,
                        )
                        // Clearing started makes this a one-shot step: all_boards_loaded and the
                        // RoomActions code 2 post happen once per start, even if more board_loaded
                        // messages arrive later.
                        if (allReady && room.started) {
                            room.started = false
                            server.send(
                                "game/event",
                                toMap(
                                    "type" to "all_boards_loaded",
                                    "message" to "All players ready!",
                                ),
                                exceptPlayer = false,
                            )
                            // Posted to the scheduler rather than run inline, so it runs after
                            // this task returns.
                            scheduler.post(RoomActions(server, 2))
                        }
                    }
                    "game/ready" -> {
                        // Acknowledge client readiness.
                        server.sendUnsequenced("ready_acknowledged", null)
                    }
                    "game/state" -> {
                        if (!server.connected) {
                            server.sendError("NOT_IN_ROOM", "Not in a room")
                            return
                        }
                        val room = server.room
                            ?: return server.sendError("ROOM_NOT_FOUND", "Room not found")
                        // The state hash goes with the full room map, so a client can compare it
                        // with its own.
                        server.sendUnsequenced("game/state", toMap(
                            "room" to room.roomToMap(),
                            "stateHash" to room.stateHash(),
                        ))
                    }
                    // --- Relay: peer-to-peer signaling (voice, etc.) ---
                    "voice_join", "voice_leave", "voice_mute", "voice_offer", "voice_answer", "voice_ice" -> {
                        // Signaling events from a session that is not connected are dropped
                        // without a reply.
                        if (!server.connected) return
                        // Copy the payload with string keys in sorted order and tag the sender
                        val merged = TreeMap<String, Any?>()
                        (data as? Map<*, *>)?.forEach { (key, value) -> merged[key.toString()] = value }
                        // The sender tag overwrites any "from" value supplied in the payload.
                        merged["from"] = playerId
                        val target = merged["to"] as? String
                        // With no target, the message goes to everyone except the sender. A target
                        // equal to the sender's own id is echoed back unsequenced, and any other
                        // target is not delivered by this branch.
                        if (target.isNullOrEmpty()) {
                            server.send(event, merged, exceptPlayer = true)
                        } else if (target == playerId) {
                            server.sendUnsequenced(event, merged)
                        }
                    }
                    "client_ping" -> {
                        // The pong carries the server's wall-clock time in milliseconds, so a
                        // client can compare it with its own clock.
                        server.sendUnsequenced("server_pong", toMap("serverTime" to System.currentTimeMillis()))
                    }
                    else -> {
                        // The unknown event name is echoed in the error text; an empty name gives
                        // "Unknown event: ".
                        server.sendError("UNKNOWN_EVENT", "Unknown event: $event")
                    }
                }
            }
            // Reached once per connection, because the listener posts a close task only when it
            // wins the compare-and-set on closed.
            KIND_CLOSE -> {
                // Stop the server side, notify the listener, then release the connection.
                val server = session.server
                // server.closed is set first, so a message task already queued stops at its
                // server.closed check.
                server.closed = true
                server.expiryTimer?.cancel()
                server.turnTimer?.cancel()
                server.endTimer?.cancel()
                // Nulling the timers after cancelling them leaves nothing for later cancel calls
                // to act on.
                server.expiryTimer = null
                server.turnTimer = null
                server.endTimer = null
                // onDispose runs before the listener's onClosed, which always gets code 1000 and
                // an empty reason when text is null.
                session.onDispose()
                session.callbacks.onClosed(
                    session,
                    1000,
                    text.orEmpty(),
                )
                // The connection's job is cancelled and its socket closed last, after the
                // callbacks above have run.
                session.connection.job.cancel(null)
                session.connection.socket.close()
            }
        }
    }

    /**
     * These values match the kinds the listener posts: 1 for each incoming frame and 0 for the
     * close request.
     */
    private companion object {
        const val KIND_MESSAGE = 1
        const val KIND_CLOSE = 0
    }
}
