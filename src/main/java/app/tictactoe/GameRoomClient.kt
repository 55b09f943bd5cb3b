/*
 * Keeps an online tic-tac-toe room in sync with a game server over one WebSocket. It connects as
 * soon as it is built, and the socket listener passes each received frame to dispatchEvent. That
 * method merges server data into a single immutable TttState that collectors read through a
 * StateFlow. Every write to that state uses a compareAndSet retry loop, so updates arriving on the
 * socket thread and calls from the UI don't overwrite each other's fields. Outgoing actions such
 * as moves, leaving, emoji and passthrough emits are all wrapped by sendFrame. After close sets
 * the closed flag, no new connect or reconnect is started.
 */
package app.tictactoe

import app.chess.GameSocketListener
import app.heartbeat.PlayerMarks as CompatUtils
import app.helpers.EmojiParser
import app.tictactoe2.Mark
import com.zalritec.khelwala.core.network.di.NetworkModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiReaction
import voice.SessionEvents
import java.net.URLEncoder

class GameRoomClient(val coroutineScope: CoroutineScope, private val httpClient: OkHttpClient, private val token: String, val roomId: String?, private val myUserId: String) : GameController, SessionEvents, EmojiChannel {
    /**
     * The host URL is turned into a WebSocket URL by swapping the scheme, https to wss and http to
     * ws, and any trailing slash is trimmed so that appending "/ws" in connect never yields a
     * double slash.
     */
    private val baseWsUrl: String = NetworkModule.hostUrl("https://ws.game.example").replace("https://", "wss://").replace("http://", "ws://").trimEnd('/')
    private val stateFlow: MutableStateFlow<TttState> = MutableStateFlow(TttState(mode = FriendItem.ONLINE))
    override val state: StateFlow<TttState> = this.stateFlow.asStateFlow()

    /**
     * Assigned under the client's lock in connect and cleared by close; it is null while no socket
     * is open, and sendFrame then drops frames silently.
     */
    @Volatile
    var webSocket: WebSocket? = null
    @Volatile
    private var closed = false
    /**
     * Set by onCellSelected and cleared by the next ttt/state or error frame, so only one move
     * request is outstanding at a time.
     */
    @Volatile
    private var moveInFlight = false
    /**
     * Server clock minus local clock, in milliseconds, taken from the last ttt/state frame that
     * carried serverTime. For example, serverTime 10000 received at local time 9500 gives an
     * offset of 500, so a server turnEndsAt of 25000 becomes a local deadline of 24500.
     */
    private var serverClockOffset: Long = 0
    var turnTimerJob: Job? = null
    private var reconnectJob: Job? = null
    /**
     * Read by scheduleReconnect, which stops scheduling new attempts once this reaches 6.
     */
    var reconnectAttempts = 0

    @Volatile
    internal var messageListener: ((String, JSONObject) -> Unit)? = null

    @Volatile
    private var emojiListener: ((EmojiReaction) -> Unit)? = null

    /**
     * This runs after the property initializers above, so baseWsUrl and the state flow already
     * exist when the socket opens.
     */
    init {
        connect()
    }

    override fun restartRound() {
    }

    fun connect() {
        if (this.closed) {
            return
        }
        // The token is URL-encoded so characters such as + or & in it can't break the query
        // string.
        val url = this.baseWsUrl + "/ws?token=" + URLEncoder.encode(this.token, "UTF-8")
        val buildUpon = Request.Builder()
        buildUpon.url(url)
        // The listener gets this client so that it can call back into dispatchEvent and
        // scheduleReconnect.
        synchronized(this) { this.webSocket = this.httpClient.newWebSocket(buildUpon.build(), GameSocketListener(this, 2)) }
    }

    // Handles one event frame received from the game server.
    internal fun dispatchEvent(event: String, data: JSONObject) {
        when (event) {
            "reconnected" -> {
                // A reconnect frame carries a full room snapshot, which replaces local board,
                // seats and phase; a frame without a room object changes nothing.
                val room = data.optJSONObject("room")
                if (room != null) {
                    applyRoomState(room)
                    return
                }
                return
            }
            "error" -> {
                // Any server error releases the pending move, so the player can tap again, for
                // example after a CELL_TAKEN rejection.
                this.moveInFlight = false
                when (data.optString("code")) {
                    "CELL_TAKEN" -> emitEvent(GameEndReason.CELL_TAKEN, null)
                    "JOIN_FAILED", "ROOM_NOT_FOUND", "ROOM_NOT_JOINABLE" -> {
                        // Join failures are ignored once the game has finished, so a late error
                        // doesn't replace the final result with an error screen.
                        if (this.stateFlow.value.phase != GameStatus.FINISHED) {
                            do {
                                val value = this.stateFlow.value
                            } while (!this.stateFlow.compareAndSet(expect = value, update = value.copy(phase = GameStatus.ERROR, errorMessage = data.optString("message"))))
                        }
                    }
                }
                return
            }

            "game_started" -> {
                val startedRoom = data.optJSONObject("room")
                if (startedRoom != null) {
                    applyRoomState(startedRoom)
                }
                // startedAt is server time; subtracting the offset gives the local instant before
                // which onCellSelected rejects taps.
                val startedAt = data.optLong("startedAt", 0L)
                if (startedAt > 0) {
                    do {
                        val value = this.stateFlow.value
                    } while (!this.stateFlow.compareAndSet(expect = value, update = value.copy(countdownEndsAt = startedAt - this.serverClockOffset)))
                    return
                }
                return
            }

            "game/event" -> {
                // Only player_disconnected is handled here, and a disconnect of the local user is
                // ignored, so the offline notice is shown only for other players.
                if (data.optString("type") == "player_disconnected") {
                    val disconnectedPlayerId = data.optString("playerId")
                    val myId = this.myUserId

                    if (disconnectedPlayerId != myId) {
                        do {
                            val value = this.stateFlow.value
                            val updatedPlayers = value.seats.map {
                                if (it.id == disconnectedPlayerId) {
                                    it.withConnected(false)
                                } else it
                            }
                        } while (!stateFlow.compareAndSet(value, value.copy(seats = updatedPlayers)))
                        emitEvent(GameEndReason.OPPONENT_OFFLINE, data.optString("displayName"))
                    }
                    return
                }
                return
            }

            "ttt/state" -> {
                this.moveInFlight = false
                // The offset changes only when serverTime is positive; a missing or zero value
                // keeps the previous offset.
                this.serverClockOffset = data.optLong("serverTime", 0L)
                    .takeIf { it > 0 }
                    ?.let { it - System.currentTimeMillis() }
                    ?: serverClockOffset

                val tttState = data.optJSONObject("ttt")
                val endTime = data.optLong("turnEndsAt", 0L)
                // Seats are parsed once, outside the retry loop; if the frame has no players
                // array, the seats current at this moment are kept.
                val playerList = parsePlayers(data.optJSONArray("players"), this.stateFlow.value.seats)

                do {
                    val value2 = this.stateFlow.value
                    // These fallbacks read the current value, so they are computed inside the loop
                    // and recomputed on each retry.
                    val parsedBoard = parseBoard(tttState) ?: value2.board
                    val parsedTurn = CompatUtils.parsePlayerMark(tttState?.optString("turn")) ?: value2.turn
                    val parsedWinLine = parseWinningLine(tttState)
                    // The old lastCell is kept only when the ttt object is absent; a ttt object
                    // without "last" yields -1.
                    val lastCellIdx = tttState?.optInt("last", -1) ?: value2.lastCell
                    // A missing or zero turnEndsAt produces 0, which means there is no deadline.
                    val convertedTurnEndsAt = if (endTime > 0) endTime - this.serverClockOffset else 0L
                    val lifeCount = data.optInt("maxSkipLives", 3)
                    val turnDuration = data.optLong("turnTimeout", 15000L)

                    var newPhase = value2.phase
                    // Only the "active" status promotes the phase to PLAYING, and a FINISHED phase
                    // is never reverted; other statuses leave the phase as it is.
                    if (newPhase != GameStatus.FINISHED && data.optString("status") == "active") {
                        newPhase = GameStatus.PLAYING
                    }

                    // A fresh state frame means the connection works again, so a RECONNECTING
                    // notice is cleared while any other notice is kept.
                    val newNotice = if (value2.notice == GameEndReason.RECONNECTING) {
                        null
                    } else value2.notice
                    val updatedOrNotEqual = this.stateFlow.compareAndSet(
                        value2,
                        value2.copy(
                            phase = newPhase,
                            board = parsedBoard,
                            turn = parsedTurn,
                            seats = playerList,
                            winLine = parsedWinLine,
                            lastCell = lastCellIdx,
                            turnEndsAt = convertedTurnEndsAt,
                            turnTotalMs = turnDuration,
                            maxMissedTurns = lifeCount,
                            notice = newNotice
                        )
                    )
                } while (!updatedOrNotEqual)

                if (data.has("timedOut")) {
                    // timedOut is a seat index into the freshly parsed list; an index outside it
                    // gives a null name instead of throwing.
                    val timedOutSlot = data.optInt("timedOut")
                    emitEvent(GameEndReason.MISSED_TURN, playerList.getOrNull(timedOutSlot)?.name)
                }
                return
            }

            "player_reconnected" -> {
                val joinedPlayerId = data.optString("playerId")

                do {
                    val value = stateFlow.value

                    val updatedSeats = value.seats.map {
                        if (it.id == joinedPlayerId) {
                            it.withConnected(true)
                        } else {
                            it
                        }
                    }

                } while (!stateFlow.compareAndSet(
                        value,
                        value.copy(seats = updatedSeats)
                    )
                )

                return
            }

            "room/joined", "player_joined", "player_left" -> {
                val roomState = data.optJSONObject("room")
                if (roomState != null) {
                    applyRoomState(roomState)
                    return
                }
                return
            }

            "game_ended" -> {
                // optString returns an empty string when the key is missing, and a blank winner id
                // is treated as no winner below.
                val winnerId = data.optString("winnerUserId")
                val isDraw = data.optBoolean("isTie", false)
                val xpUpdates = data.optJSONObject("xp")
                val myUpdatedXp = xpUpdates?.optInt(this.myUserId, 0)
                val roomState = data.optJSONObject("room")
                if (roomState != null) {
                    // The room is applied first, so the winner lookup below sees the final seats.
                    applyRoomState(roomState)
                }

                do {
                    val value = this.stateFlow.value
                    // If the winner id matches no seat, the mark is null and isDraw becomes true.
                    // For example, winnerUserId "u9" with seats u1 and u2 is recorded as a draw.
                    val finalWinnerMark = if (isDraw || winnerId.isBlank()) {
                        null
                    } else {
                        value.seats.firstOrNull { it.id == winnerId }?.mark
                    }
                } while (!this.stateFlow.compareAndSet(expect = value, update = value.copy(phase = GameStatus.FINISHED, winner = finalWinnerMark, isDraw = finalWinnerMark == null, myXp = myUpdatedXp, turnEndsAt = 0L)))

                // A forfeit won by the local user means the opponent left, which gets its own
                // notice.
                if (data.optString("reason") == "FORFEIT" && winnerId == this.myUserId) {
                    emitEvent(GameEndReason.OPPONENT_LEFT, null)
                }

                turnTimerJob?.cancel()
                return
            }

            "match_cancelled", "game_aborted" -> {
                do {
                    val value = this.stateFlow.value
                } while (!this.stateFlow.compareAndSet(expect = value, update = value.copy(phase = GameStatus.ERROR)))
                emitEvent(GameEndReason.MATCH_CANCELLED, null)
                return
            }

            "voice_mute", "voice_offer", "voice_answer", "voice_ice", "voice_join", "voice_leave" -> {
                // Voice signalling frames are forwarded unchanged to messageListener; nothing else
                // is done with them here.
                this.messageListener?.invoke(event, data)
            }

            "emoji/reaction" -> {
                // Reactions that EmojiParser can't parse are dropped without notifying the
                // listener.
                EmojiParser.parseReaction(data)?.let { reaction: EmojiReaction ->
                    this.emojiListener?.invoke(reaction)
                    return
                }
                return
            }

            else -> return
        }
    }

    internal fun scheduleReconnect() {
        // The turn timer stops even when no reconnect follows, because turn deadlines can't be
        // trusted while disconnected.
        turnTimerJob?.cancel()
        if (closed || stateFlow.value.phase == GameStatus.FINISHED) {
            return
        }
        // After six attempts, the phase becomes ERROR and the RECONNECTING notice stays set.
        if (reconnectAttempts >= 6) {
            do {
                val value = stateFlow.value
            } while (
                !stateFlow.compareAndSet(
                    expect = value,
                    update = value.copy(
                        phase = GameStatus.ERROR,
                        notice = GameEndReason.RECONNECTING
                    )
                )
            )
            return
        }
        emitEvent(GameEndReason.RECONNECTING, null)
        // Any earlier backoff job is cancelled first, so only one reconnect loop runs at a time.
        reconnectJob?.cancel()
        reconnectJob = coroutineScope.launch { reconnectBackoff(this@GameRoomClient) }
    }

    override fun emit(event: String, data: JSONObject) {
        sendFrame(event, data)
    }

    /**
     * noticeSeq grows on every call, so the same reason twice in a row still produces a distinct
     * state that collectors receive.
     */
    private fun emitEvent(reason: GameEndReason, name: String?) {
        do {
            val value = this.stateFlow.value
        } while (!this.stateFlow.compareAndSet(expect = value, update = value.copy(notice = reason, noticeName = name, noticeSeq = value.noticeSeq + 1)))
    }

    override fun onCellSelected(cellIndex: Int) {
        val value = this.stateFlow.value
        // A tap is ignored while a move is pending, when the cell isn't playable, or before the
        // start countdown has ended.
        if (this.moveInFlight || !value.isCellPlayable(cellIndex) || System.currentTimeMillis() < value.countdownEndsAt) {
            return
        }
        this.moveInFlight = true
        sendFrame("ttt/move", JSONObject().put("cell", cellIndex))
    }

    override fun leaveRoom() {
        // A leave frame is sent only while the client is open and the game is unfinished; close
        // runs in every case.
        if (!this.closed && this.stateFlow.value.phase != GameStatus.FINISHED) {
            sendFrame("room/leave", JSONObject())
        }
        close()
    }

    override fun close() {
        // Repeated calls do nothing, so leaveRoom followed by close is harmless.
        if (this.closed) {
            return
        }
        this.closed = true
        turnTimerJob?.cancel()
        reconnectJob?.cancel()

        // The socket is copied before closing with code 1000, the normal-closure status, and then
        // the field is cleared.
        val ws = webSocket
        ws?.close(1000, "bye")

        this.webSocket = null
    }

    private fun applyRoomState(room: JSONObject) {
        val status = room.optString("status")
        val tttState = room.optJSONObject("ttt")

        do {
            val value = this.stateFlow.value
            val updatedPlayers = parsePlayers(room.optJSONArray("players"), value.seats)
            val parsedBoard = parseBoard(tttState) ?: value.board
            val parsedTurn = CompatUtils.parsePlayerMark(tttState?.optString("turn")) ?: value.turn
            val parsedWinLine = parseWinningLine(tttState)
            val lastCellIdx = tttState?.optInt("last", -1) ?: value.lastCell

            var newPhase = value.phase

            // A FINISHED phase is final; otherwise "active" maps to PLAYING, "waiting" to WAITING,
            // and any other status keeps the current phase.
            if (newPhase != GameStatus.FINISHED) {
                newPhase = when (status) {
                    "active" -> GameStatus.PLAYING
                    "waiting" -> GameStatus.WAITING
                    else -> newPhase
                }
            }

            val newNotice = if (value.notice == GameEndReason.RECONNECTING) {
                null
            } else {
                value.notice
            }
            val updatedOrNotEqual = this.stateFlow.compareAndSet(
                value,
                value.copy(
                    phase = newPhase,
                    board = parsedBoard,
                    turn = parsedTurn,
                    seats = updatedPlayers,
                    winLine = parsedWinLine,
                    lastCell = lastCellIdx,
                    notice = newNotice
                )
            )
        } while (!updatedOrNotEqual)
    }

    override fun sendEmoji(emoji: Emoji) {
        val data = JSONObject().put("emojiId", emoji.id)
        this.sendFrame("emoji/send", data)
    }

    override fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?) {
        this.emojiListener = listener
    }

    /**
     * Every outgoing frame has the same envelope: the event name, its data and the local send time
     * in milliseconds.
     */
    fun sendFrame(event: String, data: JSONObject) {
        val frame = JSONObject()
            .put("event", event)
            .put("data", data)
            .put("timestamp", System.currentTimeMillis())

        this.webSocket?.send(frame.toString())
    }

    private fun parsePlayers(playersArray: JSONArray?, currentPlayers: List<TttSeat>): List<TttSeat> {
        // A missing array keeps the current seats. Entries that are not objects are skipped, but
        // their index still counts for default names and marks.
        if (playersArray == null) return currentPlayers
        val list = mutableListOf<TttSeat>()
        for (i in 0 until playersArray.length()) {
            val item = playersArray.optJSONObject(i) ?: continue
            list.add(
                TttSeat(
                    id = item.optString("userId"),
                    name = item.optString("displayName").takeUnless { it.isNullOrBlank() } ?: "Player ${i + 1}",
                    avatar = item.optString("avatar").takeUnless { it.isNullOrBlank() },
                    mark = CompatUtils.parsePlayerMark(item.optString("mark")) ?: if (i == 0) Mark.X else Mark.O,
                    isLocal = item.optString("userId") == this.myUserId,
                    missedTurns = item.optInt("skipLivesUsed", 0),
                    connected = item.optString("state") != "DISCONNECTED"
                )
            )
        }
        return list
    }

    private fun parseBoard(tttState: JSONObject?): MutableList<Mark?>? {
        val boardArray = tttState?.optJSONArray("board") ?: return null
        // The board always has nine cells, read from indices 0 to 8, whatever the length of the
        // array.
        val list = MutableList(9) { i ->
            CompatUtils.parsePlayerMark(boardArray.optString(i))
        }
        return list
    }

    private fun parseWinningLine(tttState: JSONObject?): List<Int> {
        // A missing line gives an empty list; non-numeric entries become 0 through optInt.
        val lineArray = tttState?.optJSONArray("line") ?: return emptyList()
        val list = mutableListOf<Int>()
        for (i in 0 until lineArray.length()) {
            list.add(lineArray.optInt(i))
        }
        return list
    }
}
