package app.chess

import app.chess.GameSocketListener.Companion.SNAKES
import app.snakes.SnakesPingLoop
import app.snakes.SnakesRoomSession
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.WebSocket
import org.json.JSONObject

/*
 * GameSocketListener's branches for the game clients (snakes; ralsatra's are back in the listener), moved out of
 * its `when`s until those clients are in the build (out-of-build.txt); each game's step takes its branches back.
 */

internal fun GameSocketListener.clientClosed(webSocket: WebSocket) {
        when (kind) {
            SNAKES -> {
                val client = target as SnakesRoomSession
                if (webSocket === client.webSocket) {
                    client.onDisconnected()
                }
            }
        }
}

internal fun GameSocketListener.clientFailure(webSocket: WebSocket) {
        when (kind) {
            else -> {
                val client = target as SnakesRoomSession
                if (webSocket === client.webSocket) {
                    client.onDisconnected()
                }
            }
        }
}

internal fun GameSocketListener.clientMessage(webSocket: WebSocket, text: String) {
        when (kind) {
            else -> {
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

internal fun GameSocketListener.clientOpen(webSocket: WebSocket) {
        when (kind) {
            SNAKES -> {
                val client = target as SnakesRoomSession
                if (webSocket !== client.webSocket) return
                client.reconnectAttempts = 0
                client.sendMessage("room/join", JSONObject().put("roomId", client.roomId))
                client.timeoutJob?.cancel()
                client.timeoutJob = client.coroutineScope.launch { SnakesPingLoop(client) }
            }
        }
}
