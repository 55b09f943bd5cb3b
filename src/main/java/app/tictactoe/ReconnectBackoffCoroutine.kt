/*
 * Waits 1s, 2s, then 4s at most as attempts grow, then counts the attempt and reconnects.
 */
package app.tictactoe

import kotlinx.coroutines.delay

suspend fun reconnectBackoff(client: GameSocketClient) {
    delay(minOf((1 shl client.reconnectAttempts) * 1000L, 4000L))
    client.reconnectAttempts++
    client.connect()
}
