package app.chess

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

/** Refreshes [lastTick] every 250 ms while the game is playing and a clock or the countdown
 *  is still running. */
internal class TimerTickLoop(
    private val gameState: State<ChessUiState>,
    private val lastTick: MutableLongState
) {
    suspend fun run() {
        while (coroutineContext.isActive) {
            // Stops as soon as the phase leaves PLAYING, even while clocks remain.
            if (gameState.value.phase != GamePhase2.PLAYING) break
            // Keep ticking while there are clocks or the countdown end is still ahead.
            val running = gameState.value.clocks.isNotEmpty() ||
                gameState.value.countdownEndsAt > lastTick.longValue
            if (!running) break
            val now = System.currentTimeMillis()
            lastTick.longValue = now
            delay(250)
        }
        // Written after the loop too, so lastTick holds the exit time even when the loop broke
        // before writing.
        lastTick.longValue = System.currentTimeMillis()
    }
}
