/*
 * Runs one online Snakes room over a WebSocket and keeps the room's UI state in `_state` up to
 * date from server messages. Incoming events go to `onEvent`. Snapshots update the state at once.
 * "snakes/state" messages are queued on `snakeStateChannel` and applied one at a time by
 * `connectJob` through `applyRoomUpdate`, which turns them into turn events and timers. Outgoing
 * actions such as rolls, emojis and leaving go through `send` on the current socket. A drop calls
 * `onDisconnected`, which retries `connect` until the attempt limit is reached. `close` sets
 * `closed`, which stops any further reconnects.
 */
package app.game3

import app.chess.GameSocketListener
import logging.Logger
import app.game.screen.Eliminated
import app.game.screen.ExtraTurn
import app.game.screen.Ladder
import app.game.screen.Move
import app.game.screen.Overshoot
import app.game.screen.Rolled
import app.game.screen.Skipped
import app.game.screen.Snake
import app.game.screen.SnakesState
import app.game.screen.ThreeSixes
import app.game.screen.TurnEvent
import app.game.screen.TurnPassed
import app.game.screen.Won
import app.helpers.EmojiParser
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import app.session.AbstractSessionController
import app.util2.parseGameState
import okhttp3.Request
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiReaction
import voice.SessionEvents
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Session for a server-authoritative Snakes room. Owns the WebSocket, exposes the room's
 * [SnakesUiState], reconnects on socket drops and surfaces terminal failures through that state.
 */
class GameRoomClient(
    private val scope: CoroutineScope,
    private val client: OkHttpClient,
    private val token: String,
    val roomId: String,
    val myUserId: String
) : AbstractSessionController(ConnectionMode.ONLINE), SessionEvents, EmojiChannel {

    /**
     * Receives the voice events that `onEvent` passes on unchanged, as the event type and its
     * payload.
     */
    @Volatile
    var unhandledEventListener: ((String, JSONObject) -> Unit)? = null
    @Volatile
    private var socket: WebSocket? = null
    /**
     * Once set by `close`, `connect` and `onDisconnected` both return without doing anything.
     */
    @Volatile
    private var closed: Boolean = false
    /**
     * Server clock minus local clock, refreshed by each state message that has `serverTime`. With
     * server 10_000 and local 9_000 the offset is 1_000, so a server deadline of 15_000 becomes
     * local 14_000.
     */
    private var serverTimeOffset: Long = 0
    var timeoutJob: Job? = null
    private var reconnectJob: Job? = null
    var reconnectAttempts: Int = 0
    /**
     * Blocks a second roll until a state message or an "error" event clears it.
     */
    private var rollPending: Boolean = false
    /**
     * A value of 0 means no ping has been recorded, so pong events then leave `latencyMs`
     * unchanged.
     */
    @Volatile
    var pingSentAt: Long = 0
    @Volatile
    private var emojiListener: ((EmojiReaction) -> Unit)? = null

    /**
     * Changes the scheme to its WebSocket form and trims the trailing slash, so `connect` can
     * append "/ws" without a double slash.
     */
    private val wsBaseUrl: String = NetworkModule.hostUrl("https://realtime.example")
        .replace("https://", "wss://")
        .replace("http://", "ws://")
        .trimEnd('/')
    /**
     * Starts at -1 so that the first message, even with `turn_seq` 0, still has its events
     * applied.
     */
    private var lastTurnSeq: Long = -1
    /**
     * Unbounded, so `trySend` from the socket callback does not wait for the consumer to catch up.
     */
    val snakeStateChannel: Channel<JSONObject> = Channel(Channel.UNLIMITED)

    // Applies queued "snakes/state" messages one after another.
    private val connectJob: Job = scope.launch {
        // A single consumer means room updates never interleave. The loop ends when `close` closes
        // the channel.
        for (message in snakeStateChannel) {
            applyRoomUpdate(message)
        }
    }

    init {
        // `connectJob` is declared above this block, so the consumer is already running before the
        // socket opens.
        connect()
    }

    suspend fun applyRoomUpdate(message: JSONObject) {
        // Cleared before any early return, so a state message without `snakes` still unblocks
        // rolling.
        rollPending = false
        val serverTime = message.optLong("serverTime", 0L)
        if (serverTime > 0L) {
            serverTimeOffset = serverTime - System.currentTimeMillis()
        }
        // -1 when the message has no `turn_seq`, which makes the message always count as new.
        val seq = message.optLong("turn_seq", -1L)
        val snakesJson = message.optJSONObject("snakes") ?: return
        val parsed = parseSnakes(snakesJson) ?: return
        val players = parsePlayers(message.optJSONArray("players"))
        if (players != null) {
            _state.update { uiState: SnakesUiState -> uiState.copy(seats = players) }
        }
        // Positions are reset from the server only when the player count changes. Otherwise the
        // displayed positions are kept.
        if (_state.value.shown.size != parsed.players.size) {
            _state.update { uiState: SnakesUiState ->
                uiState.copy(shown = parsed.players.map { it.position })
            }
        }
        // A finished game stays FINISHED. Any other phase becomes PLAYING, and the reconnecting
        // flag is cleared.
        _state.update { uiState: SnakesUiState ->
            uiState.copy(
                phase = if (uiState.phase != Phase.FINISHED) Phase.PLAYING else uiState.phase,
                reconnecting = false
            )
        }
        // With `lastTurnSeq` 4, a message with seq 4 is a replay and yields no events, while seq 5
        // is parsed. A missing seq is always parsed.
        val events: List<TurnEvent> = if (seq < 0 || seq > lastTurnSeq) {
            message.optJSONArray("events")?.let { array ->
                (0 until array.length()).mapNotNull { i -> parseEvent(array.optJSONObject(i)) }
            } ?: emptyList()
        } else emptyList()
        if (seq >= 0) lastTurnSeq = seq
        if (message.has("timedOut")) {
            val idx = message.optInt("timedOut")
            // An out-of-range seat index gives a null name instead of throwing.
            val name = _state.value.seats.getOrNull(idx)?.seatName
            setErrorState(FailureCause.MISSED_TURN, name)
        }
        if (message.has("left")) {
            val idx = message.optInt("left")
            val name = _state.value.seats.getOrNull(idx)?.seatName
            setErrorState(FailureCause.LEFT, name)
        }
        collectActions(events, parsed)
        val turnEndsAt = message.optLong("turnEndsAt", 0L)
        // The deadline is moved onto the local clock only while PLAYING. `turnSeq` counts each
        // message that carries a deadline. Missing fields default to a 7000 ms timeout and 3
        // lives.
        _state.update { uiState: SnakesUiState ->
            val myTurn = turnEndsAt > 0L && uiState.phase == Phase.PLAYING
            uiState.copy(
                turnEndsAt = if (myTurn) turnEndsAt - serverTimeOffset else 0L,
                turnTotalMs = message.optLong("turnTimeout", 7000L),
                turnSeq = if (turnEndsAt > 0L) uiState.turnSeq + 1 else uiState.turnSeq,
                maxMissedTurns = message.optInt("maxSkipLives", 3)
            )
        }
    }

    /**
     * Fields that are absent read as 0 or false through the opt* getters. Unknown types return
     * null and are dropped by the `mapNotNull` in `applyRoomUpdate`.
     */
    private fun parseEvent(ev: JSONObject?): TurnEvent? {
        if (ev == null) return null
        val seat = ev.optInt("seat")
        return when (ev.optString("type")) {
            "ladder" -> Ladder(seat, ev.optInt("from"), ev.optInt("to"))
            "eliminated" -> Eliminated(seat)
            "rolled" -> Rolled(seat, ev.optInt("value"))
            "overshoot" -> Overshoot(seat, ev.optInt("from"), ev.optInt("value"))
            "won" -> Won(seat, ev.optBoolean("lastStanding"))
            "moved" -> {
                val path = ev.optJSONArray("path")
                val from = ev.optInt("from")
                val to = ev.optInt("to")
                // A missing path gives an empty range, so `path!!` is only reached when `path` is
                // non-null.
                val cells = (0 until (path?.length() ?: 0)).map { i -> path!!.optInt(i) }
                Move(cells, seat, from, to)
            }
            "snake" -> Snake(seat, ev.optInt("from"), ev.optInt("to"))
            "turn_passed" -> TurnPassed(seat, ev.optInt("to"))
            "extra_turn" -> ExtraTurn(seat)
            "three_sixes" -> ThreeSixes(seat)
            "skipped" -> Skipped(seat)
            else -> null
        }
    }

    fun onDisconnected() {
        timeoutJob?.cancel()
        // No reconnect happens after `close` or once the game has finished.
        if (closed || _state.value.phase == Phase.FINISHED) return
        // The limit is 6 attempts, counted by the reconnect coroutine below. At the limit the room
        // moves to ERROR instead of trying again.
        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            _state.update { uiState: SnakesUiState -> uiState.copy(phase = Phase.ERROR) }
        } else {
            _state.update { uiState: SnakesUiState -> uiState.copy(reconnecting = true) }
            setErrorState(FailureCause.RECONNECTING, null)
            // Cancelling the previous job keeps at most one reconnect pending.
            reconnectJob?.cancel()
            reconnectJob = scope.launch {
                reconnectAttempts++
                connect()
            }
        }
    }

    /**
     * Event types not listed here are ignored.
     */
    fun onEvent(type: String, data: JSONObject) {
        when (type) {
            "game_started" -> {
                data.optJSONObject("room")?.let { applyRoomSnapshot(it) }
                val startedAt = data.optLong("startedAt", 0L)
                // `startedAt` is server time and is converted to a local countdown deadline using
                // the current offset.
                if (startedAt > 0L) {
                    _state.update {
                        it.copy(countdownEndsAt = startedAt - serverTimeOffset)
                    }
                }
            }
            "snakes/state" -> {
                // State messages are queued so `connectJob` applies them in arrival order. After
                // `close`, `trySend` fails and the message is dropped.
                snakeStateChannel.trySend(data)
            }
            "player_joined", "player_left", "reconnected", "room/joined" -> {
                data.optJSONObject("room")?.let { applyRoomSnapshot(it) }
            }

            "server_pong", "client_pong" -> {
                if (pingSentAt > 0L) {
                    _state.update {
                        // Clamped so a measured latency is never below 1 ms.
                        it.copy(latencyMs = (System.currentTimeMillis() - pingSentAt).coerceAtLeast(1L))
                    }
                }
            }

            "match_cancelled", "game_aborted" -> {
                _state.update { uiState: SnakesUiState -> uiState.copy(phase = Phase.ERROR) }
                setErrorState(FailureCause.MATCH_CANCELLED, null)
            }

            "game_ended" -> {
                scope.launch {
                    data.optJSONObject("room")?.let { applyRoomSnapshot(it) }
                    _state.update { uiState: SnakesUiState -> uiState.copy(phase = Phase.FINISHED) }
                }
            }

            "error" -> {
                // Ends the rolling indicator only when a roll was still waiting for an answer.
                if (rollPending) _state.update { uiState: SnakesUiState ->
                    uiState.copy(rolling = false)
                }
                rollPending = false
                val code = data.optString("code")
                val topLevel =
                    hashSetOf("ROOM_NOT_JOINABLE", "ROOM_NOT_FOUND", "JOIN_FAILED")
                // Only these three codes move the room to ERROR. Other error codes just clear the
                // pending roll.
                if (code in topLevel) {
                    if (_state.value.phase != Phase.FINISHED) {
                        val message = data.optString("message")
                        _state.update { uiState: SnakesUiState ->
                            uiState.copy(phase = Phase.ERROR, errorMessage = message)
                        }
                    }
                }
            }

            "emoji/reaction" -> {
                // A reaction that fails to parse, or a missing listener, is ignored.
                EmojiParser.parseReaction(data)?.let { reaction -> emojiListener?.invoke(reaction) }
            }

            // Voice channel events go to the forwarder.
            "voice_join", "voice_leave", "voice_mute", "voice_offer",
            "voice_answer", "voice_ice" -> unhandledEventListener?.invoke(type, data)
        }
    }

    /**
     * Returns null for a missing array so callers keep their current seats. Entries that are not
     * objects are skipped, but the fallback name uses the array index, so index 2 becomes "Player
     * 3". EXITED and ELIMINATED seats are marked inactive.
     */
    fun parsePlayers(array: JSONArray?): ArrayList<SnakesSeat>? {
        if (array == null) return null
        val list = ArrayList<SnakesSeat>()
        for (index in 0 until array.length()) {
            val obj = array.optJSONObject(index) ?: continue
            val userId = obj.optString("userId")
            val state = obj.optString("state")
            val name = obj.optString("displayName").ifBlank { "Player ${index + 1}" }
            val avatar = obj.optString("avatar")
            list.add(
                SnakesSeat(
                    userId,
                    name,
                    if (avatar.isBlank()) null else avatar,
                    isLocal = userId == myUserId,
                    missedTurns = obj.optInt("skipLivesUsed", 0),
                    active = state != "EXITED" && state != "ELIMINATED"
                )
            )
        }
        return list
    }

    /**
     * Wraps the payload as {event, data, timestamp}. It is silently skipped when there is no
     * socket.
     */
    fun send(event: String, data: JSONObject) {
        val socket = socket
        if (socket != null) {
            val text = JSONObject().put("event", event).put("data", data)
                .put("timestamp", System.currentTimeMillis()).toString()
            socket.send(text)
        }
    }

    override fun close() {
        // Repeated calls do nothing. Jobs are cancelled and the queue closed before the socket is
        // closed with the normal-closure code 1000.
        if (closed) return
        closed = true
        timeoutJob?.cancel()
        reconnectJob?.cancel()
        connectJob.cancel()
        snakeStateChannel.close()
        socket?.close(1000, "bye")
        socket = null
    }

    override fun emit(type: String, data: JSONObject) {
        send(type, data)
    }

    override fun leave() {
        // "room/leave" is sent only while the room is open and unfinished, and the client is
        // closed in every case.
        if (!closed && _state.value.phase != Phase.FINISHED) {
            send("room/leave", JSONObject())
        }
        close()
    }

    override fun refresh() {}

    override fun roll() {
        // Ignored while an earlier roll has not been answered, or when `canRoll()` is false.
        if (rollPending) return
        if (_state.value.canRoll()) {
            rollPending = true
            _state.update { uiState: SnakesUiState -> uiState.copy(rolling = true) }
            send("snakes/roll", JSONObject())
        }
    }

    override fun sendEmoji(emoji: Emoji) {
        val data = JSONObject().put("emojiId", emoji.id)
        send("emoji/send", data)
    }

    override fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?) {
        emojiListener = listener
    }

    /**
     * Snapshots without `players` are ignored.
     */
    fun applyRoomSnapshot(room: JSONObject) {
        val players = parsePlayers(room.optJSONArray("players")) ?: return
        val snakes = room.optJSONObject("snakes")?.let { parseSnakes(it) }
        _state.update { uiState: SnakesUiState ->
            val positions: List<Int> = when {
                snakes != null -> snakes.players.map { it.position }
                uiState.shown.size == players.size -> uiState.shown
                else -> List(players.size) { 0 }
            }
            val currentSeat = snakes?.currentSeat ?: uiState.currentSeat
            var phase = uiState.phase
            if (phase != Phase.FINISHED) {
                // An unrecognised status keeps the current phase, and FINISHED is never replaced.
                phase = when (room.optString("status")) {
                    "active" -> Phase.PLAYING
                    "waiting" -> Phase.WAITING
                    else -> uiState.phase
                }
            }
            val cause = uiState.failureCause
            uiState.copy(
                phase = phase,
                seats = players,
                shown = positions,
                current = currentSeat,
                notice = if (cause == FailureCause.RECONNECTING) null else cause,
                reconnecting = false
            )
        }
    }

    fun connect() {
        if (closed) return
        // The token is URL-encoded because it is placed in the query string.
        val url = "$wsBaseUrl/ws?token=${URLEncoder.encode(token, "UTF-8")}"
        val builder = Request.Builder()
        builder.url(url)
        // The new socket replaces the reference used by `send`. The listener receives this client
        // for its callbacks.
        synchronized(this) { socket = client.newWebSocket(builder.build(), GameSocketListener(this, 5)) }
    }

    /** The listener's names for the socket, the scope and sending (app.chess.GameSocketListener kind 5). */
    val webSocket: WebSocket? get() = socket
    val coroutineScope: CoroutineScope get() = scope

    fun sendMessage(event: String, data: JSONObject) = send(event, data)

    /** The activity's roll (InputHandler kind 2 through SnakesActivityRunnable kind 0). */
    override fun stop() = roll()

    companion object {
        // Forwards straight to `onEvent` on the given client.
        fun dispatchEvent(client: GameRoomClient, event: String, data: JSONObject) = client.onEvent(event, data)

        private const val MAX_RECONNECT_ATTEMPTS: Int = 6

        // A state that cannot be parsed is logged and returns null, so callers skip that message.
        fun parseSnakes(json: JSONObject): SnakesState? {
            return try {
                parseGameState(json.toString())
            } catch (e: Exception) {
                Logger.error(e, "Snakes: bad state")
                null
            }
        }
    }
}
