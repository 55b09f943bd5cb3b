package app.game2

import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocketListener

/** The offline room's socket under the name ActionCallbacks gives it. */
typealias OfflineWebSocket = GameSocketListener

/**
 * app/navigation's ActionCallbacks kind 8, moved here with the offline rooms: the in-process socket
 * [payload] opens, and its listener [owner] hears the upgrade.
 */
fun openOfflineSocket(owner: Any?, payload: Any?) {
                val webSocket = payload as OfflineWebSocket
                val request = OfflineRooms.connectRequest
                // The 101 response is built locally, matching a WebSocket upgrade reply, so onOpen
                // receives a complete response.
                val response = Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .message("Switching Protocols")
                    .code(101)
                    .build()
                (owner as WebSocketListener).onOpen(webSocket, response)
}
