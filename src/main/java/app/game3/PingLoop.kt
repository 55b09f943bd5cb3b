package app.game3

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

/**
* Periodic heartbeat coroutine. Every 5 seconds it records the send time and
* sends a "client_ping" message.
*/
internal class PingLoop(
    private val scope: CoroutineScope,
    private val client: GameRoomClient,
) {
    /**
     * Runs while [scope] is active.
     */
    suspend fun run() {
        // The loop stops at the next check once scope is cancelled, and delay also throws on
        // cancellation.
        while (scope.isActive) {
            // The send time is stored before each ping, so one ping goes out every 5 s.
            client.pingSentAt = System.currentTimeMillis()
            client.sendMessage("client_ping", JSONObject())
            delay(5000)
        }
    }
}
