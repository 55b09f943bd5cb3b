/*
 * Waits the room's stateDelay, then asks the room to schedule a turn timeout.
 */
package app.game3

import kotlinx.coroutines.delay

class DelayedFinishCoroutine(private val game: GameRoom2) {
    suspend fun run() {

        delay(game.stateDelay)
        game.scheduleTurnTimeout()
    }
}
