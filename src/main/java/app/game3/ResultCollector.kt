package app.game3

/**
* Long-running coroutine that consumes room updates from [GameRoomClient.snakeStateChannel].
*
* Each message is dispatched to [GameRoomClient.applyRoomUpdate].
*/
internal class ResultCollector(
    private val client: GameRoomClient,
) {
    /**
     * Suspends and processes room updates until the channel is closed.
     */
    suspend fun run() {
        // Updates are applied one at a time in arrival order; run returns once the channel is
        // closed and drained.
        for (msg in client.snakeStateChannel) {
            client.applyRoomUpdate(msg)
        }
    }
}
