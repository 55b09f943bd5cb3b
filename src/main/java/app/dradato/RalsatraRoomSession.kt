package app.dradato

import app.ralsatra.*
import app.ralsatra.RalsatraState
import app.ralsatra.Cushion
import app.ralsatra.CoinStatus
import app.ralsatra.Event
import app.ralsatra.QueenPocketed as ExtraTurn
import app.ralsatra.Foul
import app.ralsatra.Miss
import app.ralsatra.Move
import app.ralsatra.PendingPenalty
import app.ralsatra.Piece
import app.ralsatra.PlacedPiece
import app.ralsatra.Pocketed
import app.ralsatra.Rebound
import app.ralsatra.ShotPhysics
import app.ralsatra.TurnTimeout
import app.ralsatra.Wall
import app.chess.GameSocketListener
import okhttp3.Request
import app.helpers.EmojiParser
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import game.StateHasher
import voice.SessionEvents as VoiceEventForwarder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiReaction
import java.net.URLEncoder
import com.zalritec.khelwala.core.network.di.NetworkModule

/**
 * The online ralsatra session: it joins a room over a WebSocket, applies the server's board and turn state, and sends the
 * local player's aimed shots, animating them locally while the server's result is pending.
 */
class RalsatraRoomSession(
    private val scope: CoroutineScope,
    private val client: OkHttpClient,
    private val token: String,
    internal val roomId: String,
    private val myUserId: String,
) : RalsatraViewModel2(GameMode2.ONLINE), VoiceEventForwarder, EmojiChannel {
    /**
     * An https base becomes wss and an http base becomes ws; a trailing slash is dropped before
     * "/ws" is appended.
     */
    private val baseUrl = NetworkModule.hostUrl("https://ws.arena.example").replace("https://", "wss://").replace("http://", "ws://").trimEnd('/')
    @Volatile
    internal var webSocket: WebSocket? = null
    @Volatile
    private var closed = false

    /** Server time minus local time, so the global turn deadline can be shown on the local clock. */
    private var serverTimeOffset = 0L

    /** Converts a global unix-ms deadline to a deadline on the local `currentTimeMillis` clock. */
    private fun globalTimeToLocal(global: Long): Long = global - serverTimeOffset
    internal var turnJob: Job? = null
    private var reconnectJob: Job? = null
    internal var reconnectAttempts = 0
    internal val coroutineScope: CoroutineScope get() = scope

    /** The shot the local player sent to the server and is animating locally while waiting for its result. */
    private class Token(val code: Int, val token: Piece, val expiration: Deferred<Move?>)
    private var pendingShot: Token? = null

    /** Socket events queued to be applied in order by [receiveJob]. */
    private val eventChannel = Channel<Pair<String, JSONObject>>(capacity = Channel.UNLIMITED)

    /** Receives incoming emoji reactions. */
    @Volatile
    private var emojiListener: ((EmojiReaction) -> Unit)? = null

    /** Receives the voice signalling events. */
    @Volatile
    var messageListener: ((String, JSONObject) -> Unit)? = null

    private val receiveJob = scope.launch {
        for ((type, data) in eventChannel) {
            try {
                when (type) {
                    "rejected" -> {
                        // Waits for the local simulation before clearing the animation flag, so a
                        // rejected shot does not stop mid-animation.
                        pendingShot?.expiration?.await()
                        pendingShot = null
                        state.update { it.copy(animating = false) }
                    }
                    "room" -> {
                        // A room update without a player list is skipped entirely.
                        val seats = parsePlayers(data.optJSONArray("players")) ?: continue
                        state.update {
                            it.copy(
                                seats = seats, phase = when {
                                    // FINISHED is kept, so a late room update cannot reopen a
                                    // finished game.
                                    it.phase == FriendItem.FINISHED -> FriendItem.FINISHED
                                    data.optString("status") == "active" -> FriendItem.PLAYING
                                    data.optString("status") == "waiting" -> FriendItem.WAITING
                                    else -> it.phase
                                }, reconnecting = false, notice = if (it.notice == RoomNotice.RECONNECTING) null else it.notice,
                            )
                        }
                        // Adopt the snapshot's board unless a local shot is animating or still pending.
                        data.optJSONObject("ralsatra")?.let { board ->
                            val adopted = parseBoard(board)
                            // The striker position is kept, since a room snapshot does not change
                            // whose turn it is.
                            if (adopted != null && !state.value.animating && pendingShot == null) updateGame(adopted, state.value.strikerPos)
                        }
                    }
                    "ralsatra/state" -> applyState(data, isResult = false)
                    "game_ended" -> {
                        // Let a pending shot finish animating before showing the result.
                        pendingShot?.expiration?.await()
                        val won = data.optString("winnerUserId")
                        // Null when the event has no xp object, 0 when this user has no entry in
                        // it.
                        val xpBonus = data.optJSONObject("xp")?.optInt(myUserId, 0)
                        state.update {
                            // Seat index parity gives the team, so seats 0 and 2 map to team 0 and
                            // seats 1 and 3 to team 1.
                            val winningIndex = it.seats.indexOfFirst { seat -> seat.seatId == won }
                            it.copy(
                                phase = FriendItem.FINISHED,
                                animating = false,
                                thinking = false,
                                // Only map to a team when the winner is found among the seats.
                                winnerTeam = if (winningIndex >= 0) winningIndex % 2 else it.winnerTeam,
                                myXp = xpBonus,
                                turnEndsAt = 0L,
                            )
                        }
                        // No turn countdown runs once the game has ended.
                        turnJob?.cancel()
                    }
                    "ralsatra/result" -> applyState(data, isResult = true)
                }
            } catch (e: Throwable) {
                Logger.error(e, "Ralsatra: couldn't apply the room state")
            }
        }
    }

    init {
        connect()
    }

    override fun onAction(shot: Piece) {
        val displayed = state.value
        val board = displayed.game ?: return
        // Only one shot may be in flight; a second aim is ignored until a result, state or
        // rejection clears it.
        if (!displayed.isAiReady || pendingShot != null) return
        // Send the aim to the server and simulate it locally so the shot animates at once; the server's result settles it.
        val aimed = ShotPhysics.aimShot(board, shot)
        state.update { it.copy(animating = true, turnEndsAt = 0L) }
        // The result is matched to this shot by this number.
        val against = board.shotNumber
        val body = JSONObject().put("shotNo", against).put("position", aimed.position).put("angle", aimed.angle).put("power", aimed.power)
        send("ralsatra/shot", body)
        // The simulation runs alongside the send. A failure yields null, so a result then falls
        // back to replaying from its "before" board.
        val expiration = scope.async {
            try {
                simulateShot(board, aimed)
            } catch (e: Throwable) {
                Logger.error(e, "Ralsatra: local aim failed")
                null
            }
        }
        pendingShot = Token(against, aimed, expiration)
    }

    override fun emit(type: String, data: JSONObject) = send(type, data)

    /**
     * Applies a server state or result: adopts the server's board and turn clock, and for a result replays the shot for
     * the animation and checks the replayed board against the server's hash.
     */
    private suspend fun applyState(data: JSONObject, isResult: Boolean) {
        val serverTime = data.optLong("serverTime", 0L)
        // For example, serverTime 1_000_500 with a local clock of 1_000_000 gives an offset of
        // 500, and a global deadline of 1_020_500 becomes 1_020_000 locally. A missing serverTime
        // keeps the previous offset.
        if (serverTime > 0L) serverTimeOffset = serverTime - System.currentTimeMillis()
        val board = data.optJSONObject("ralsatra")?.let(::parseBoard) ?: return
        val serverHash = data.optString("hash")
        parsePlayers(data.optJSONArray("players"))?.let { seats -> state.update { it.copy(seats = seats) } }
        // The turn deadline is cleared here and set again from turnEndsAt once the board is adopted.
        state.update {
            it.copy(
                turnEndsAt = 0L, turnTotalMs = data.optLong("turnTimeout", 20_000L), maxMissedTurns = data.optInt("maxSkipLives", 3),
                turnSeconds = (data.optLong("turnTimeout", 20_000L) / 1000).toInt(), phase = if (it.phase == FriendItem.FINISHED) FriendItem.FINISHED else FriendItem.PLAYING,
                notice = if (it.notice == RoomNotice.RECONNECTING) null else it.notice, reconnecting = false,
            )
        }
        // An index outside the seat list posts the notice with a null name.
        if (data.has("timedOut")) postEvent(RoomNotice.MISSED_TURN, state.value.seats.getOrNull(data.optInt("timedOut"))?.name)
        if (data.has("left")) postEvent(RoomNotice.LEFT, state.value.seats.getOrNull(data.optInt("left"))?.name)

        // Only a result carries a shot to replay.
        var endState: Move? = null
        var shotNo = -1
        if (isResult) {
            shotNo = data.optInt("shotNo", -1)
            val token = data.optJSONObject("shot")?.let { Piece(it.optInt("position"), it.optInt("angle"), it.optInt("power")) }
            val before = data.optJSONObject("before")?.let(::parseBoard)
            val mine = pendingShot
            pendingShot = null
            // The local simulation is reused only when both the shot number and the shot match
            // what was sent.
            if (mine != null && mine.code == shotNo && mine.token == token) {
                // This is the shot the local player sent, so keep its local simulation.
                endState = mine.expiration.await()
            } else {
                // An unmatched pending shot is still awaited, so its animation finishes before the
                // server board replaces it.
                mine?.expiration?.await()
            }
            // Otherwise simulate the shot from its starting board, unless the table has already moved past that shot.
            if (endState == null && before != null && token != null) {
                // A table already past this shot number is not rewound by replaying an older shot.
                val tableIsCurrent = state.value.game.let { it == null || it.shotNumber <= shotNo }
                if (tableIsCurrent) endState = runCatching { simulateShot(before, token) }.getOrNull()
            }
        } else {
            // A plain state carries no shot, so any pending shot is left to finish and then
            // dropped.
            pendingShot?.expiration?.await()
            pendingShot = null
        }

        if (endState != null) {
            val board2 = endState.board
            val replayed = StateHasher().also { hasher ->
                // 64-bit FNV offset basis
                hasher.hash = -3750763034362895579L
                board2.run {
                    hasher.update(playerCount.toLong())
                    // The fields and their order feed the hash, so any change to this sequence
                    // makes every comparison with the server hash fail.
                    for (slot in 0 until 19) {
                        hasher.update(x[slot])
                        hasher.update(y[slot])
                        hasher.update(if (pocketed[slot]) 1L else 0L)
                    }
                    hasher.update(seat.toLong())
                    hasher.update(queenStatus.ordinal.toLong())
                    hasher.update(queenTeam.toLong())
                    hasher.update(winnerTeam.toLong())
                    hasher.update(shotNumber.toLong())
                }
            }.hash
            // The server hash is compared as 16 lowercase hex digits of the unsigned value,
            // zero-padded, so 0xff becomes "00000000000000ff". A mismatch is only logged, and the
            // server board is adopted below either way.
            if (java.lang.Long.toUnsignedString(replayed, 16).padStart(16, '0') != serverHash) {
                Logger.warn("Ralsatra: hash mismatch at shot %d, adopting the server board", shotNo)
            }
        }
        val events = parseActions(data.optJSONArray("events"))
        emitEvents(events)
        // Always adopt the server's board; the striker stays where it was while the same seat keeps the turn.
        updateGame(board, if (state.value.game?.let { board.seat == it.seat } == true) state.value.strikerPos else 5000)

        val globalTurnEnd = data.optLong("turnEndsAt", 0L)
        // turnSeq is bumped only when a deadline arrives, so each new deadline gets its own
        // sequence value.
        state.update { it.copy(turnEndsAt = if (globalTurnEnd > 0L) globalTimeToLocal(globalTurnEnd) else 0L, turnSeq = if (globalTurnEnd > 0L) it.turnSeq + 1 else it.turnSeq) }
    }

    /** Routes socket events: room and game events are queued, voice events are forwarded, errors and cancellations update the state. */
    private fun dispatchEvent(type: String, payload: JSONObject) {
        when (type) {
            "room/joined", "player_joined", "player_left", "reconnected" ->
                payload.optJSONObject("room")?.let { eventChannel.trySend("room" to it) }
            // FINISHED is terminal, so a late error must not turn the result into a failure.
            "error" -> when (payload.optString("code")) {
                "ROOM_NOT_FOUND", "JOIN_FAILED", "ROOM_NOT_JOINABLE" -> if (state.value.phase != FriendItem.FINISHED)
                    state.update { it.copy(phase = FriendItem.ERROR, errorMessage = payload.optString("message")) }
                // The server refused the shot, so release the pending one.
                "INVALID_DATA", "NOT_STARTED", "GAME_NOT_ACTIVE", "NOT_YOUR_TURN", "STALE_SHOT" ->
                    eventChannel.trySend("rejected" to payload)
            }
            "game_started" -> {
                payload.optJSONObject("room")?.let { eventChannel.trySend("room" to it) }
                // The start-of-match countdown, in the server's clock, moved onto the local one.
                val startedAt = payload.optLong("startedAt", 0L)
                if (startedAt > 0L) state.update { it.copy(countdownEndsAt = globalTimeToLocal(startedAt)) }
            }
            "match_cancelled", "game_aborted" -> {
                state.update { it.copy(phase = FriendItem.ERROR) }
                postEvent(RoomNotice.MATCH_CANCELLED, null)
            }
            "ralsatra/state", "ralsatra/result", "game_ended" -> eventChannel.trySend(type to payload)
            "voice_join", "voice_offer", "voice_answer", "voice_ice", "voice_leave", "voice_mute" -> messageListener?.invoke(type, payload)
            "emoji/reaction" -> EmojiParser.parse(payload)?.let { emojiListener?.invoke(it) }
        }
    }

    internal fun scheduleReconnect() {
        turnJob?.cancel()
        // A closed session or a finished game is never reconnected.
        if (closed || state.value.phase == FriendItem.FINISHED) return
        // After six scheduled reconnects the session gives up and shows the error phase.
        if (reconnectAttempts >= 6) {
            state.update { it.copy(phase = FriendItem.ERROR, reconnecting = false) }
            return
        }
        state.update { it.copy(reconnecting = true) }
        postEvent(RoomNotice.RECONNECTING, null)
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            // Backoff doubles from 1 s per attempt and is capped at 30 s, so attempts 0 to 5 wait
            // 1, 2, 4, 8, 16 and 30 s. The counter is raised only after the wait.
            delay(minOf(1_000L shl reconnectAttempts, 30_000L))
            reconnectAttempts += 1
            connect()
        }
    }

    internal fun connect() {
        if (closed) return
        val url = "$baseUrl/ws?token=${URLEncoder.encode(token, "UTF-8")}"
        synchronized(this) { webSocket = client.newWebSocket(Request.Builder().url(url).build(), GameSocketListener(this, GameSocketListener.RALSATRA)) }
    }

    /** Parses the player list, or null when there is none. */
    private fun parsePlayers(list: JSONArray?): List<RalsatraSeat>? {
        if (list == null) return null
        // Rows that are not objects are dropped, and the fallback name uses a 1-based index, for
        // example "Player 1".
        return (0 until list.length()).mapNotNull { index ->
            val row = list.optJSONObject(index) ?: return@mapNotNull null
            val userId = row.optString("userId")
            val state = row.optString("state")
            RalsatraSeat(
                seatId = userId,
                name = row.optString("displayName").ifBlank { "Player ${index + 1}" },
                avatar = row.optString("avatar").ifBlank { null },
                isLocal = userId == myUserId,
                missedTurns = row.optInt("skipLivesUsed", 0),
                active = state != "EXITED" && state != "ELIMINATED",
            )
        }
    }

    override fun onSettled() = Unit

    override fun onStateChanged() {
        // Closes the session; only the first call has an effect.
        if (closed) return
        // closed is set before the socket is closed, so its close callback cannot schedule a
        // reconnect.
        closed = true
        turnJob?.cancel()
        reconnectJob?.cancel()
        receiveJob.cancel()
        // Closing the channel ends receiveJob's loop, and later trySend calls fail without
        // queuing.
        eventChannel.close()
        pendingShot?.expiration?.cancel()
        // Code 1000 is the normal-closure status of a WebSocket close.
        webSocket?.close(1000, "bye")
        webSocket = null
    }

    override fun refresh() {
        // Tell the server the player left an unfinished match, then close.
        if (!closed && state.value.phase != FriendItem.FINISHED) send("room/leave", JSONObject())
        onStateChanged()
    }

    internal fun send(event: String, data: JSONObject) {
        // The timestamp is local wall-clock milliseconds, not converted by serverTimeOffset.
        webSocket?.send(JSONObject().put("event", event).put("data", data).put("timestamp", System.currentTimeMillis()).toString())
    }

    override fun sendEmoji(emoji: Emoji) {
        send("emoji/send", JSONObject().put("emojiId", emoji.id))
    }

    override fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?) {
        emojiListener = listener
    }

    companion object {
        /** The listener's hand-off of one socket message. */
        internal fun dispatchEvent(client: RalsatraRoomSession, type: String, payload: JSONObject) = client.dispatchEvent(type, payload)

        /** Parses the wire board of 19 pieces, or null when it is malformed. */
        private fun parseBoard(data: JSONObject): RalsatraState? = try {
            // A missing field, or an array shorter than 19, throws here and the whole board is
            // rejected as null.
            val xs = data.getJSONArray("x")
            val ys = data.getJSONArray("y")
            val pots = data.getJSONArray("pocketed")
            RalsatraState(
                moveCount = data.getInt("playerCount"),
                pocketedAt = LongArray(19) { xs.getLong(it) },
                pieceTimes = LongArray(19) { ys.getLong(it) },
                occupied = BooleanArray(19) { pots.getBoolean(it) },
                seat = data.getInt("seat"),
                queenStatus = CoinStatus.BY_ID.get(data.getInt("queenStatus")),
                pieceLimit = data.getInt("queenTeam"),
                winner = data.getInt("winnerTeam"),
                shot = data.getInt("shotNumber"),
            )
        } catch (e: Exception) {
            Logger.error(e, "Ralsatra: bad state")
            null
        }

        /** Decodes the wire action tokens into [Event]s so the renderer can animate them. */
        private fun parseActions(array: JSONArray?): List<Event> {
            // A missing events array means no events to animate.
            if (array == null) return emptyList()
            return (0 until array.length()).mapNotNull { index ->
                val token = array.optString(index)
                try {
                    when {
                        token == "FS" -> Foul
                        token == "QR" -> PendingPenalty
                        // For example, "QP2" becomes ExtraTurn(2).
                        token.startsWith("QP") -> ExtraTurn(token.substring(2).toInt())
                        token.startsWith("QC") -> Pocketed(token.substring(2).toInt())
                        token.startsWith("P") -> {
                            val at = token.indexOf('@')
                            val colon = token.indexOf(':')
                            // For example, "P3@120:450" decodes to PlacedPiece(3, 120, 450). A
                            // token without '@' or ':' throws and is dropped below.
                            PlacedPiece(token.substring(1, at).toInt(), token.substring(at + 1, colon).toInt(), token.substring(colon + 1).toInt())
                        }
                        token.startsWith("R") -> Rebound(token.substring(1).toInt())
                        token.startsWith("L") -> Miss(token.substring(1).toInt())
                        token.startsWith("C") -> Cushion(token.substring(1).toInt())
                        token.startsWith("T") -> TurnTimeout(token.substring(1).toInt())
                        token.startsWith("W") -> Wall(token.substring(1).toInt())
                        else -> null
                    }
                } catch (e: RuntimeException) {
                    // A token with a malformed number or missing separators is skipped, not the
                    // whole list.
                    null
                }
            }
        }
    }
}
