package app.game3

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
* Polling coroutine that waits until the UI is not busy and no room updates are
* pending, then applies the winner + XP from [result] to the final UI state and
* stops the timeout coroutine.
*/
internal class WinnerPoller(
    private val client: GameRoomClient,
    private val result: JSONObject,
) {
    /**
     * Polls every 100 ms until the game can be finished, then sets the winner
     * in the UI state and cancels [GameRoomClient.timeoutJob].
     */
    suspend fun run() {
        // The loop exits only after the game is finished; otherwise it runs until cancelled.
        while (true) {
            // Only proceed when nothing is animating and the update channel is drained.
            if (!client._state.value.isBusy && client.snakeStateChannel.isEmpty) {
                // Use the server's announced winner; keep the current winner if it is not seated.
                val winnerId =
                    result.optString("winnerUserId")

                // Award XP to the local player if included in the result.
                val myXp = result.optJSONObject("xp")?.optInt(client.myUserId, 0)

                // Update UI state with the final result and mark the game as finished.
                client._state.update {
                    // myXpReward is null when the result has no "xp" object, and 0 when that
                    // object lacks this user.
                    it.copy(
                        phase = Phase.FINISHED,
                        winner = it.seats.indexOfFirst { s -> s.seatId == winnerId }.takeIf { i -> i >= 0 } ?: it.winner,
                        myXp = myXp,
                        turnEndsAt = 0L,
                    )
                }
                // The turn timeout is stopped only once the state is already FINISHED.
                client.timeoutJob?.cancel()
                break
            }
            // Both conditions are checked again every 100 ms.
            delay(100)
        }
    }
}
