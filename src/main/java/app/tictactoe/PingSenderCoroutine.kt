/*
 * Waits five seconds, then sends an empty client_ping frame, repeating until the calling scope is
 * no longer active.
 */
package app.tictactoe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

suspend fun CoroutineScope.pingSender(client: GameSocketClient) {
    while (isActive) {
        delay(5000L)
        client.sendFrame("client_ping", JSONObject())
    }
}
