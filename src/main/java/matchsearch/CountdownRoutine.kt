/*
 * Waits 850 ms, then shows 3, 2 and 1 at 520 ms steps, calling the callback on each step, and ends
 * at 0.
 */
package matchsearch

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun countdownRoutine(
    onMatchFound: () -> Unit,
    visibleCountdown: MutableState<Int>
) {
    delay(850L)
    var n = 3
    while (n > 0) {
        visibleCountdown.value = n
        onMatchFound()
        delay(520L)
        n--
    }
    visibleCountdown.value = 0
}
