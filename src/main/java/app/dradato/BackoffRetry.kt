/*
 * Waits one, then two, then at most four seconds per attempt, counts the attempt, and reconnects.
 */
package app.dradato

import kotlinx.coroutines.delay

class BackoffRetry(private val client: RalsatraRoomSession) {

    suspend fun run() {
        delay(minOf(1_000L shl client.reconnectAttempts, 4_000L))
        client.reconnectAttempts++
        client.connect()
    }
}
