/*
 * Moves a session from countdown into play: it polls the clock every 50 ms until serverStartAt
 * (epoch milliseconds) passes, then calls tryFinishTurn every 100 ms while the phase stays PLAYING
 * and the scope is active.
 */
package mind.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal class CountdownLoop(
	private val scope: CoroutineScope,
	private val model: ComputerGameSession,
	private val serverStartAt: Long,
) {
	suspend fun run() {
		val deadline = serverStartAt
		// Wait for the start time, then move from the countdown into play.
		while (scope.isActive) {
			if (System.currentTimeMillis() >= deadline) {
				break
			}
			delay(50L)
		}
		// Only a COUNTDOWN phase becomes PLAYING; any other phase set in the meantime is kept.
		model.state.update { s ->
			if (s.phase == GamePhase2.COUNTDOWN) s.copy(phase = GamePhase2.PLAYING) else s
		}
		while (scope.isActive && model.state.value.phase == GamePhase2.PLAYING) {
			model.tryFinishTurn()
			delay(100L)
		}
	}
}
