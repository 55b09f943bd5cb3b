package app.quest

import androidx.compose.runtime.MutableLongState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Stores the current time in [nowMillis] every 30 seconds, starting after
 * the first 30-second delay.
 */
internal class TimeTickerLoop(
    private val nowMillis: MutableLongState,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Never returns normally. The loop ends only when the coroutine is cancelled and delay throws.
     */
    suspend fun  run():  Unit {
        delay(30_000)
        while (true) {
            nowMillis.longValue = System.currentTimeMillis()
            delay(30_000)
        }
    }

    /**
     * The scope argument is not used. All work happens in run.
     */
    override suspend fun invoke(
        scope: CoroutineScope,
    ) {
        return run()
    }
}
