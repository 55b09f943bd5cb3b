package app.chess

import app.chess.GameSocketListener.Companion.RALSATRA
import app.dradato.RalsatraPingLoop
import app.dradato.RalsatraRoomSession
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.WebSocket
import org.json.JSONObject

/*
 * GameSocketListener's branches for the carrom client (ralsatra), moved out of
 * its `when`s until those clients are in the build (out-of-build.txt); each game's step takes its branches back.
 */

internal fun GameSocketListener.clientClosed(webSocket: WebSocket) {
        when (kind) {
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
        }
}

internal fun GameSocketListener.clientFailure(webSocket: WebSocket) {
        when (kind) {
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket === client.webSocket) {
                    client.scheduleReconnect()
                }
            }
        }
}

internal fun GameSocketListener.clientMessage(webSocket: WebSocket, text: String) {
        when (kind) {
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
        }
}

internal fun GameSocketListener.clientOpen(webSocket: WebSocket) {
        when (kind) {
            RALSATRA -> {
                val client = target as RalsatraRoomSession
                if (webSocket !== client.webSocket) return
                client.reconnectAttempts = 0
                client.send("room/join", JSONObject().put("roomId", client.roomId))
                client.turnJob?.cancel()
                client.turnJob = client.coroutineScope.launch { RalsatraPingLoop(client) }
            }
        }
}
