/*
 * Sends an empty client_ping message every five seconds while the scope is active, waiting before
 * the first ping.
 */
package app.chess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

class PingLoop(
    private val scope: CoroutineScope,
    private val client: ChessRoomClient,
) {
    suspend fun run() {
        while (scope.isActive) {
            delay(5_000)
            client.send("client_ping", JSONObject())
        }
    }
}
