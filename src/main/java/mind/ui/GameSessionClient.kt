/*
 * Runs an online duel over a WebSocket, and construction connects straight away. Game callbacks
 * inherited from DuelController update the local seat at once and then send JSON events, while the
 * socket is handed a GameSocketListener built with this client. Every outgoing message passes
 * through sendEvent, which wraps the payload with an event name and a timestamp. The closed flag
 * is the shared stop switch: once onReset sets it, connect and pending retries do nothing, so a
 * session cannot be reopened. Seats and phase live in the inherited state flow and are changed
 * with update.
 */
package mind.ui

import app.chess.GameSocketListener
import com.zalritec.khelwala.core.model.GameType
import game.Round
import okhttp3.OkHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Request
import okhttp3.WebSocket
import com.zalritec.khelwala.core.network.di.NetworkModule
import voice.SessionEvents
import java.net.URLEncoder

class GameSessionClient(
    scope: CoroutineScope,
    game: GameType,
    private val client: OkHttpClient,
    private val token: String,
    val _roomCode: String?,
    private val myUserId: String,
    val listener: (MindUi) -> Unit,
) : DuelController(scope, game, ConnectionMode.ONLINE), SessionEvents {

    /**
     * Derives the socket base from the HTTP host by swapping the scheme to wss or ws and dropping
     * any trailing slash, so connect can append /ws without doubling the slash.
     */
    private val baseWsUrl = NetworkModule.hostUrl("https://ws.arena.example").replace("https://", "wss://")
        .replace("http://", "ws://")
        .trimEnd('/')

    /**
     * Volatile so that a change made on one thread is seen on others. It becomes null after
     * onReset, which turns sendEvent into a no-op.
     */
    @Volatile
    var socket: WebSocket? = null

    /**
     * Set only by onReset and never cleared here; once set, it blocks connect, retries and a
     * second leave message.
     */
    @Volatile
    var closed = false

    @Volatile
    var reconnectAction: ((String, JSONObject) -> Unit)? = null
    var lastEventAt = 0L
    var tickJob: Job? = null
    var retryJob: Job? = null
    var boardJob: Job? = null
    /**
     * Counts reconnect attempts; retryConnection gives up with ERROR once this reaches 6.
     */
    var retryCount = 0
    var startPending = false
    /**
     * When true, the next applyPlayers treats its list as a full resync: server values win for the
     * local seat, qIndex jumps to the local level and typed input is cleared.
     */
    var firstSync = false

    /** This player's user id, as the server's events key ratings and XP. */
    val userId: String get() = myUserId

    /** The room joined on open. */
    val roomCode: String? get() = _roomCode

    /**
     * connect reads baseWsUrl, which is initialised above this block; moving the block higher
     * would make connect read it before it is set.
     */
    init {
        connect()
    }

    // ── DuelController overrides ──────────────────────────────────────────

    override fun onReset() {
        // The game job is cancelled on every call, but the socket and helper jobs are torn down
        // only on the first call, so later resets do nothing more.
        gameJob?.cancel()
        if (!closed) {
            closed = true
            tickJob?.cancel()
            retryJob?.cancel()
            boardJob?.cancel()
            // Code 1000 is the WebSocket normal-closure status.
            socket?.close(1000, "bye")
            socket = null
        }
    }

    override fun reset() {
        // Leave is announced only while the socket is still open and the match is unfinished, and
        // it must be sent before onReset closes the socket.
        if (!closed && state.value.phase != GamePhase.FINISHED) {
            sendEvent("room/leave", JSONObject())
        }
        onReset()
    }

    override fun onGuessEvaluated(args: List<Int>, correct: Boolean) {
        // Sends the evaluated cells; the correct flag is not included in the payload.
        sendEvent("mind/board", JSONObject().put("cells", JSONArray(args)))
    }

    override fun onReady() = Unit

    override fun onSlotPlaced(i: Int, n: Int) {
        // Updates the local seat first: a placed answer adds 1 to score and extends the streak.
        // For example, streak 2 with best 2 becomes streak 3 with best 3, while a best of 5 stays
        // 5. Remote seats are untouched.
        state.update { current ->
            val seats = current.seats.map { seat ->
                if (seat.isLocal) seat.copy(
                    score = seat.score + 1,
                    streak = seat.streak + 1,
                    best = maxOf(seat.best, seat.streak + 1),
                ) else seat
            }
            current.copy(seats = seats)
        }
        sendEvent("mind/answer", JSONObject().put("i", i).put("answer", n))
    }

    override fun onSlotSelected(i: Int) {
        // Skipping breaks the local streak but keeps score and best.
        state.update { current ->
            val seats = current.seats.map { seat ->
                if (seat.isLocal) seat.copy(streak = 0)
                else seat
            }
            current.copy(seats = seats)
        }
        sendEvent("mind/skip", JSONObject().put("i", i))
    }

    override fun emit(event: String, data: JSONObject) {
        sendEvent(event, data)
    }

    override fun onFinished() {
        // At the end only the local streak is cleared.
        state.update { current ->
            current.copy(
                seats = current.seats.map { seat ->
                    if (seat.isLocal) seat.copy(streak = 0)
                    else seat
                },
            )
        }
    }

    override fun onRowChecked(round: Round, cells: List<Int>, correct: Boolean) {
        // Records the row outcome in yaadStep, then reports the level and the tapped cells;
        // correctness is again left out of the payload.
        state.update { it.copy(yaadStep = if (correct) CellStatus.PASSED else CellStatus.FAILED) }
        sendEvent("mind/round", JSONObject().put("level", round.level).put("taps", JSONArray(cells)))
    }

    override fun onTimeout() = Unit

    // ── Network ───────────────────────────────────────────────────────────

    fun applyPlayers(players: JSONArray?) {
        // A missing array leaves the seats unchanged rather than clearing them.
        if (players == null) return
        val seats = buildList {
            for (i in 0 until players.length()) {
                // Entries that are not objects are skipped. Each field the server omits falls back
                // to the previous seat with the same id, then to a default such as name Player or
                // level 1.
                val obj = players.optJSONObject(i) ?: continue
                val userId = obj.optString("userId")
                val existing = state.value.seats.firstOrNull { it.id == userId }
                add(
                    PlayerState(
                        id = userId,
                        name = obj.optString("displayName").ifBlank { existing?.name ?: "Player" },
                        avatar = obj.optString("avatar").ifBlank { existing?.avatar },
                        rating = if (obj.has("rating")) obj.optInt("rating") else existing?.rating,
                        isLocal = userId == myUserId,
                        score = if (obj.has("score")) obj.optInt("score") else existing?.score ?: 0,
                        streak = obj.optInt("streak", existing?.streak ?: 0),
                        best = obj.optInt("best", existing?.best ?: 0),
                        lives = obj.optInt("lives", existing?.lives ?: 0),
                        level = obj.optInt("level", existing?.level ?: 1),
                        done = obj.optBoolean("done", existing?.done ?: false),
                    )
                )
            }
        }.sortedBy { if (it.isLocal) 0 else 1 }

        // The local level comes from the new list, or 0 if this user has no seat.
        val currentLocalLevel = seats.firstOrNull { it.isLocal }?.level ?: 0
        // firstSync is read and cleared before the update, so only one call sees the resync.
        val resync = firstSync
        firstSync = false
        state.update {
            val localSeat = it.seats.firstOrNull { seat -> seat.isLocal }
            val merged = seats.map { seat ->
                // Keep the locally tracked score and streak while a HISAAB round is running
                if (!resync && seat.isLocal && localSeat != null
                    && it.phase == GamePhase.PLAYING && it.game == GameType.HISAAB
                ) {
                    // For example, a server score of 4 against a local 5 keeps 5, while a server 6
                    // gives 6; the streak is always the local one.
                    seat.copy(
                        score = maxOf(seat.score, localSeat.score),
                        streak = localSeat.streak,
                    )
                } else {
                    seat
                }
            }
            // Outside a resync, qIndex only moves forward to the local level in HISAAB with
            // questions loaded: level 4 over qIndex 2 gives 4, and level 1 over 2 keeps 2. A
            // resync may also move it back.
            it.copy(
                seats = merged,
                qIndex = if (it.game == GameType.HISAAB && it.questions.isNotEmpty() &&
                    (currentLocalLevel > it.qIndex || resync)
                )
                    currentLocalLevel
                else it.qIndex,
                input = if (resync) "" else it.input,
            )
        }
    }

    fun retryConnection() {
        // The tick job stops on every retry call, even one that then returns early.
        tickJob?.cancel()
        if (closed || state.value.phase == GamePhase.FINISHED) return
        // Calls made while retryCount is 0 to 5 schedule a reconnect; the seventh call sets ERROR.
        if (retryCount >= 6) {
            state.update { it.copy(phase = GamePhase.ERROR) }
            return
        }
        // Cancelling first keeps at most one reconnect pending.
        retryJob?.cancel()
        retryJob = scope.launch {
            // Back off before reconnecting
            delay(1000L * (1 shl minOf(retryCount, 3)))
            // Waits run 1, 2, 4 and 8 seconds and stay at 8 after that, because the shift is
            // capped at 3. closed is checked again after the wait in case onReset ran meanwhile.
            if (closed) return@launch
            retryCount++
            connect()
        }
    }

    fun connect() {
        if (closed) return
        // The token is URL-encoded because it travels as a query parameter.
        val encodedToken = URLEncoder.encode(token, "UTF-8")
        val request = Request.Builder()
        request.url("$baseWsUrl/ws?token=$encodedToken")
        // The assignment is synchronized on this client, and the listener receives this client.
        synchronized(this) { socket = client.newWebSocket(request.build(), GameSocketListener(this, 1)) }
    }

    fun sendEvent(event: String, data: JSONObject) {
        // With no socket the event is dropped without notice, and the result of send is ignored.
        socket?.send(
            JSONObject()
                .put("event", event)
                .put("data", data)
                .put("timestamp", System.currentTimeMillis())
                .toString()
        )
    }

    companion object {

        @JvmStatic
        fun readIntList(key: String, json: JSONObject): List<Int> {
            // A missing or non-array key yields an empty list, and entries that are not numbers
            // become 0 through optInt.
            val array = json.optJSONArray(key) ?: return emptyList()
            return (0 until array.length()).map { array.optInt(it) }
        }

        @JvmStatic
        fun readStringList(key: String, json: JSONObject): List<String> {
            val array = json.optJSONArray(key) ?: return emptyList()
            // Works like readIntList, but reads each entry with optString.
            return (0 until array.length()).map { array.optString(it) }
        }

        @JvmStatic
        fun parseRound(json: JSONObject): Round {
            fun JSONArray?.toIntList(): List<Int> {
                // A null array gives an empty range, so the !! is never reached.
                return (0 until (this?.length() ?: 0)).map { this!!.optInt(it) }
            }
            // Absent fields default to level 1, attempt 0, grid 3 and showMs 1500; missing cells
            // give an empty list.
            return Round(
                level = json.optInt("level", 1),
                attempt = json.optInt("attempt"),
                grid = json.optInt("grid", 3),
                cells = json.optJSONArray("cells").toIntList(),
                showMs = json.optInt("showMs", 1500),
            )
        }
    }
}
