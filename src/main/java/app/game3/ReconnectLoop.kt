package app.game3

import kotlinx.coroutines.delay

/**
* Single-use reconnection coroutine. Waits with exponential backoff (1 s, 2 s, 4 s)
* then calls [GameRoomClient.connect] once.
*/
internal class ReconnectLoop(
    private val client: GameRoomClient,
) {
    /**
     * Waits for the backoff delay, counts the attempt and reconnects.
     */
    suspend fun run() {
        // Attempts 0, 1 and 2 wait 1000, 2000 and 4000 ms; later attempts stay at 4000 ms.
        delay(minOf(1000L shl client.reconnectAttempts, 4000L))
        client.reconnectAttempts++
        client.connect()
    }
}
