/*
 * Keeps an online chess game in step with a room server over one WebSocket. connect opens the
 * socket with a GameSocketListener bound to this client. On open, that listener joins the room and
 * starts the ping loop, and it passes incoming events on. When the current socket closes or fails,
 * it calls handleDisconnect, which schedules reconnects with a growing delay. Local actions go out
 * through send, and applyMovesState replays the server's move list whenever its length differs
 * from moveCount; onStart shuts everything down for good.
 */
package app.chess

import app.chess2.ChessGame
import chess.PieceColor
import chess.PieceType
import okhttp3.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.WebSocket
import org.json.JSONArray
import org.json.JSONObject
import reaction.Emoji
import reaction.EmojiChannel
import reaction.EmojiReaction
import com.zalritec.khelwala.core.network.di.NetworkModule
import voice.SessionEvents
import java.net.URLEncoder
import kotlin.math.min

class ChessRoomClient(
    val scope: CoroutineScope,
    val httpClient: OkHttpClient,
    val token: String,
    val roomId: String?,
    val myUserId: String,
) : ChessActions(GameMode2.ONLINE), SessionEvents, EmojiChannel {

    val baseUrl: String =
        NetworkModule.hostUrl("https://ws.gameserver.example")
            .replace("https://", "wss://")
            .replace("http://", "ws://")
            .trimEnd('/')

    @Volatile var webSocket: WebSocket? = null
    @Volatile var closed = false

    var lastEventTime = 0L

    var pollJob: Job? = null
    var reconnectJob: Job? = null
    var reconnectAttempts = 0

    override fun setOnEmoji(listener: ((EmojiReaction) -> Unit)?) { this.emojiListener = listener }

    override fun sendEmoji(emoji: Emoji) {
        send("emoji/send", JSONObject().put("emojiId", emoji.id))
    }

    /**
     * Calling this more than once does nothing extra; clearing webSocket makes later callbacks
     * from the old socket fail the listener's identity check, and closed blocks any further
     * reconnect.
     */
    override fun onStart() {
        if (closed) return
        closed = true
        pollJob?.cancel()
        reconnectJob?.cancel()
        webSocket?.close(1000, "bye")
        webSocket = null
    }

    override fun sendDrawAction(action: String) {
        send("chess/draw", JSONObject().put("action", action))
    }

    /**
     * The leave message goes out before onStart clears webSocket, since send drops messages once
     * the reference is null.
     */
    override fun onReady() {
        stateFlow.value?.let { val current = it
            if (!closed && current.phase != GamePhase2.FINISHED) send("room/leave", JSONObject())
        }
        onStart()
    }

    override fun onGameOver() { send("chess/resign", JSONObject()) }

    override fun onMove(from: Int, to: Int, promotion: PieceType?) {
        if (System.currentTimeMillis() < stateFlow.value.countdownEndsAt) return
        // Square index: file = index and 7, rank = index shr 3; builds a UCI move such as "e2e4" or "e7e8q".
        val uci = "${'a' + (from and 7)}${'1' + (from shr 3)}" +
            "${'a' + (to and 7)}${'1' + (to shr 3)}" +
            (if (board.isPromotion(from, to)) (promotion ?: PieceType.QUEEN).symbol.toString() else "")
        if (tryMove(from, to, promotion)) {
            // Matching moveCount to the local history means the server's echo of this move has the
            // same length and triggers no replay.
            moveCount = board.history.size
            send("chess/move", JSONObject().put("move", uci))
        }
    }

    override fun onUndo() {}

    override fun emit(event: String, data: JSONObject) { send(event, data) }

    override fun onReset() {}

    /** Rebuilds the board from the server's move list when it differs from the local one. */
    fun applyMovesState(state: JSONObject?) {
        if (state == null) return
        val moves = state.optJSONArray("moves")
        val list = (0 until (moves?.length() ?: 0)).map { moves!!.optString(it) }
        if (list.size != moveCount) {
            try {
                val startFen = state.optString("startFen")
                val fen = if (startFen.isBlank()) "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1" else startFen
                val game = ChessGame(fen)
                for (move in list) {
                    game.playMove(move)
                }
                // The board is swapped only after every move replays; on failure both board and
                // moveCount stay as they were, so the next state message retries the replay.
                board = game
            } catch (e: Exception) {
                Logger.error(e, "Chess: replay failed")
                return
            }
            // moveCount starts at -1, so the first sync never counts as a new move: going from -1
            // to 5 moves gives false, 5 to 6 gives true and bumps moveSeq, and a shorter list
            // rebuilds the board without a bump.
            val isNewMove = moveCount >= 0 && list.size > moveCount
            moveCount = list.size
            updateState { if (isNewMove) copy(moveSeq = moveSeq + 1) else this }
        }
    }

    fun connect() {
        if (closed) return
        val url = "$baseUrl/ws?token=${URLEncoder.encode(token, "UTF-8")}"
        val builder = Request.Builder()
        builder.url(url)
        // Under the lock, so that a failure reported before newWebSocket returns waits for this socket to be current.
        synchronized(this) { webSocket = httpClient.newWebSocket(builder.build(), GameSocketListener(this, GameSocketListener.CHESS)) }
    }

    fun updatePlayers(players: JSONArray?) {
        if (players == null) return
        val list = (0 until players.length()).mapNotNull { index ->
            val player = players.optJSONObject(index) ?: return@mapNotNull null
            val userId = player.optString("userId")
            val displayName = player.optString("displayName").ifBlank { "Player ${index + 1}" }
            val avatar = player.optString("avatar")
            val avatarUrl = if (avatar.isBlank()) null else avatar
            // Color follows the array position, not the seat count: index 0 is WHITE and every
            // later index BLACK, even when an earlier entry was skipped as null.
            val color = if (index == 0) PieceColor.WHITE else PieceColor.BLACK
            ChessSeat(userId, displayName, avatarUrl, color, isLocal = userId == myUserId)
        }
        val myColor = list.firstOrNull { it.isLocal }?.side ?: PieceColor.WHITE
        stateFlow.update { it.copy(seats = list, bottom = myColor) }
    }

    companion object {
        /**
         * A reconnect is scheduled only while the client is open and the game unfinished; once six
         * attempts have been used the phase becomes ERROR instead.
         */
        fun handleDisconnect(client: ChessRoomClient) {
            client.pollJob?.cancel()
            val current = client.stateFlow.value
            if (!client.closed && current.phase != GamePhase2.FINISHED) {
                val attempts = client.reconnectAttempts
                if (attempts >= 6) {
                    client.stateFlow.update { it.copy(phase = GamePhase2.ERROR) }
                } else {
                    client.reconnectJob?.cancel()
                    client.reconnectJob = client.scope.launch {
                        // Backoff of 1s, 2s, 4s, capped at 4s.
                        delay(min(1000L shl client.reconnectAttempts, 4000L))
                        // The counter rises only after the delay, so a reconnect cancelled while
                        // waiting costs no attempt; attempts 3 to 5 all wait the capped 4s.
                        client.reconnectAttempts++
                        client.connect()
                    }
                }
            }
        }
    }

    /**
     * With no socket stored the message is silently dropped.
     */
    fun send(event: String, data: JSONObject) {
        val json = JSONObject()
            .put("event", event)
            .put("data", data)
            .put("timestamp", System.currentTimeMillis())
            .toString()
        webSocket?.send(json)
    }

    var moveCount = -1

    @Volatile var keepAliveJob: ((String, JSONObject) -> Unit)? = null

    @Volatile var emojiListener: ((EmojiReaction) -> Unit)? = null

    /**
     * Placed after every property so moveCount and the listener fields are set before connect can
     * trigger socket callbacks.
     */
    init {
        connect()
    }
}
