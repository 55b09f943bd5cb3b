/*
 * Sends an empty client_ping through the room session every five seconds until the given scope is
 * no longer active.
 */
package app.dradato

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

class PingLoop(private val client: RalsatraRoomSession) {

    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(5_000L)
            JSONObject().let { o -> client.send("client_ping", o) }
        }
    }
}
