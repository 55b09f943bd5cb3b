/*
 * After delayMillis, cancels the room's timer job if there is one and launches an automatic dice
 * roll as the new turnJob.
 */
package app.game3

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RestartTimerCoroutine(private val delayMillis: Long, private val game: GameRoom2) {
    suspend fun run() {
        delay(delayMillis)
        game.timerJob?.cancel()
        game.turnJob = game.scope.launch { DiceRollCoroutine(game).run() }
    }
}
