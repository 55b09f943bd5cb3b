/*
 * Routes the callbacks of every game's WebSocket to the client it belongs to: kind picks a branch
 * and target is cast to that client type. Each game branch first checks that the calling socket is
 * still the client's current one, so a socket replaced by a reconnect or cleared at shutdown has
 * no further effect. On open a branch resets the retry counter, sends room/join and restarts the
 * client's ping job; on close or failure it starts the client's reconnect path. Messages are
 * parsed as {event, data} envelopes and dispatched, while match search only reacts to match_found
 * pushes and to failures.
 */
package app.chess

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import kotlinx.coroutines.launch
import logging.Logger
import matchsearch.JoinRoomCoroutine2
import mind.ui.GameSessionClient
import mind.ui.SessionPingLoop
import mind.ui.SocketEventHandler
import app.tictactoe.GameRoomClient
import app.dradato.RalsatraRoomSession
import app.dradato.PingLoop as RalsatraPingLoop
import app.tictactoe.pingSender as PingSenderCoroutine
import app.game3.GameRoomClient as SnakesRoomSession
import app.game3.PingLoop as SnakesPingLoop
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Shared [WebSocketListener] for the game clients.
 *
 * Each [kind] selects the behaviour to run on open/close/failure/message,
 * and [target] is the client instance it acts on.
 */
class GameSocketListener(
    val target: Any,
    val kind: Int,
) : WebSocketListener() {

    companion object {
        /** Chess: target is [ChessRoomClient]. */
        const val CHESS = 0
        /** Mind: target is [GameSessionClient]. */
        const val MIND = 1
        /** Tic-Tac-Toe: target is [GameRoomClient]. */
        const val TICTACTOE = 2
        /** Match-search: target is [MatchSearchViewModel]. */
        const val MATCH_SEARCH = 3
        /** Ralsatra: target is [RalsatraRoomSession]. */
        const val RALSATRA = 4
        /** Snakes: target is [SnakesRoomSession]. */
        const val SNAKES = 5
    }

    /**
     * Only a close of the client's current socket counts; for MATCH_SEARCH and unknown kinds the
     * base listener's empty handler runs.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        when (kind) {
            CHESS -> {
                val client = target as ChessRoomClient
                // The check runs under the client's lock, the same one connect holds while
                // creating the socket, so a close racing newWebSocket waits until the new socket
                // is stored before comparing.
                if (synchronized(client) { webSocket === client.webSocket }) ChessRoomClient.handleDisconnect(client)
            }
            // Mind compares against client.socket and restarts through retryConnection, while the
            // other games call scheduleReconnect or onDisconnected.
            MIND -> {
                val client = target as GameSessionClient
                if (webSocket === client.socket) {
                    client.retryConnection()
                }
            }
            TICTACTOE -> {
                val client = target as GameRoomClient
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
            SNAKES -> {
                val client = target as SnakesRoomSession
                if (webSocket === client.webSocket) {
                    client.onDisconnected()
                }
            }
            else -> super.onClosed(webSocket, code, reason)
        }
    }

    /**
     * Failures lead to the same reconnect calls as a normal close.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        when (kind) {
            CHESS -> {
                val client = target as ChessRoomClient
                if (synchronized(client) { webSocket === client.webSocket }) ChessRoomClient.handleDisconnect(client)
            }
            MIND -> {
                val client = target as GameSessionClient
                if (webSocket === client.socket) {
                    client.retryConnection()
                }
            }
            TICTACTOE -> {
                val client = target as GameRoomClient
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
            // Only logged: the search keeps running on its polling job, and this push socket is
            // not reopened here.
            MATCH_SEARCH -> {
                Logger.warn("Match WebSocket failed (polling still active): ${t.message}")
            }
            else -> {
                // Every kind not matched above, SNAKES and any unknown value included, is cast to
                // a Snakes session here.
                val client = target as SnakesRoomSession
                if (webSocket === client.webSocket) {
                    client.onDisconnected()
                }
            }
        }
    }

    /**
     * Parse errors are logged and the message dropped; a missing or non-object data field becomes
     * an empty object.
     */
    override fun onMessage(webSocket: WebSocket, text: String) {
        when (kind) {
            CHESS -> {
                val client = target as ChessRoomClient
                // No lock is taken here; webSocket is volatile, so the read sees the latest stored
                // socket.
                if (webSocket !== client.webSocket) return
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event")
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    // Handling runs in a coroutine on client.scope, so onMessage returns at once,
                    // and exceptions thrown inside that coroutine are not caught by the
                    // surrounding try.
                    client.scope.launch { ServerEventHandler(client, event, data)() }
                } catch (e: Exception) {
                    Logger.error(e, "Chess: bad message")
                }
            }
            // Mind also dispatches in a coroutine on its client's scope.
            MIND -> {
                val client = target as GameSessionClient
                if (webSocket !== client.socket) return
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event")
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    client.scope.launch { SocketEventHandler(client, event, data) }
                } catch (e: Exception) {
                    Logger.error(e, "Mind: bad message")
                }
            }
            TICTACTOE -> {
                val client = target as GameRoomClient
                if (webSocket !== client.webSocket) return
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event")
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    // Tic-Tac-Toe, Ralsatra and Snakes dispatch inline, so the next message is not
                    // delivered until this returns.
                    client.dispatchEvent(event, data)
                } catch (e: Exception) {
                    Logger.error(e, "TTT: bad message")
                }
            }
            // Ralsatra and Snakes dispatch through dispatchEvent functions called on the session
            // class, and like Tic-Tac-Toe any exception they throw is caught and logged here as a
            // bad message.
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket !== client.webSocket) return
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event")
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    RalsatraRoomSession.dispatchEvent(client, event, data)
                } catch (e: Exception) {
                    Logger.error(e, "Ralsatra: bad message")
                }
            }
            MATCH_SEARCH -> {
                // Parse {"event": "match_found", "data": {"roomId": "..."}} from the
                // WebSocket push.
                val viewModel = target as MatchSearchViewModel
                // No socket identity check is made; any event other than match_found, or one
                // without a non-empty roomId, is ignored.
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event", "")
                    if (event == "match_found") {
                        val data = msg.optJSONObject("data")
                        val roomId = data?.optString("roomId", "") ?: ""
                        if (roomId.isNotEmpty()) {
                            Logger.info("WebSocket push: match_found! roomId=$roomId")
                            // Stop polling immediately — we got the event via WS
                            viewModel.job?.cancel()
                            // Join the room right now
                            viewModel.viewModelScope.launch {
                                // The join runs in viewModelScope, so it is cancelled if the
                                // ViewModel is cleared.
                                JoinRoomCoroutine2(viewModel, roomId)(this)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.error(e, "WebSocket message parse error")
                }
            }
            else -> {
                // As in onFailure, any unmatched kind is treated as a Snakes session.
                val client = target as SnakesRoomSession
                if (webSocket !== client.webSocket) return
                try {
                    val msg = JSONObject(text)
                    val event = msg.optString("event")
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    SnakesRoomSession.dispatchEvent(client, event, data)
                } catch (e: Exception) {
                    Logger.error(e, "Snakes: bad message")
                }
            }
        }
    }

    /**
     * Chess uses the same lock that connect holds while storing the socket, so an open that fires
     * before newWebSocket returns waits and then matches; MATCH_SEARCH has no branch, so its open
     * does nothing here.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
        when (kind) {
            CHESS -> {
                val client = target as ChessRoomClient
                if (synchronized(client) { webSocket !== client.webSocket }) return
                // Resetting the counter makes the next disconnect start the backoff again at one
                // second; a null roomId removes the key under org.json's put, so the join is then
                // sent without a roomId.
                client.reconnectAttempts = 0
                // Join the room channel.
                client.send("room/join", JSONObject().put("roomId", client.roomId))
                // Cancelling first keeps a single ping loop per client when a reconnect opens a
                // new socket.
                client.pollJob?.cancel()
                client.pollJob = client.scope.launch { PingLoop(this, client).run() }
            }
            // Mind, Tic-Tac-Toe, Ralsatra and Snakes follow the same steps with their own
            // counters, join senders and ping jobs.
            MIND -> {
                val client = target as GameSessionClient
                if (synchronized(client) { webSocket !== client.socket }) return
                client.retryCount = 0
                client.sendEvent("room/join", JSONObject().put("roomId", client.roomCode))
                client.tickJob?.cancel()
                client.tickJob = client.scope.launch { SessionPingLoop(client) }
            }
            TICTACTOE -> {
                val client = target as GameRoomClient
                if (synchronized(client) { webSocket !== client.webSocket }) return
                client.reconnectAttempts = 0
                client.sendFrame("room/join", JSONObject().put("roomId", client.roomId))
                client.turnTimerJob?.cancel()
                client.turnTimerJob = client.coroutineScope.launch { PingSenderCoroutine(client) }
            }
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (synchronized(client) { webSocket !== client.webSocket }) return
                client.reconnectAttempts = 0
                client.send("room/join", JSONObject().put("roomId", client.roomId))
                client.turnJob?.cancel()
                client.turnJob = client.coroutineScope.launch { RalsatraPingLoop(client).run(this) }
            }
            SNAKES -> {
                val client = target as SnakesRoomSession
                if (synchronized(client) { webSocket !== client.webSocket }) return
                client.reconnectAttempts = 0
                client.sendMessage("room/join", JSONObject().put("roomId", client.roomId))
                client.timeoutJob?.cancel()
                client.timeoutJob = client.coroutineScope.launch { SnakesPingLoop(this, client).run() }
            }
        }
    }
}
