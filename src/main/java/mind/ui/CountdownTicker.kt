/*
 * Polls the session state every 100 ms while the scope is active. It moves COUNTDOWN to PLAYING
 * once the start time arrives, and it returns as soon as the phase becomes FINISHED or ERROR.
 */
package mind.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

class CountdownTicker(
        private val owner: GameSessionClient,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            if (owner.state.value.phase == GamePhase.FINISHED) return
            if (owner.state.value.phase == GamePhase.ERROR) return

            val current = owner.state.value
            if (current.phase == GamePhase.COUNTDOWN) {
                // A startAt of 0 or less is never acted on, so the countdown continues until a
                // positive start time arrives.
                val startAt = current.startAt
                // Switch to playing once the announced start time has passed
                if (startAt > 0L && System.currentTimeMillis() >= startAt)
                    owner.state.update { it.copy(phase = GamePhase.PLAYING) }
            }
            delay(100L)
        }
    }
}
