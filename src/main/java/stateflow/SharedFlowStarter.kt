/*
 * Drives a source flow into a MutableStateFlow according to a SharingStarted strategy. Eagerly
 * collects at once, and Lazily waits for a first subscriber. Any other strategy has each of its
 * commands carried out by SharingCommandHandler.
 */
package stateflow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first

/** Collects [source] into [target] as the sharing [strategy] dictates. */
class SharedFlowStarter<T>(
    private val strategy: SharingStarted,
    private val source: Flow<T>,
    private val target: MutableStateFlow<T?>,
    private val initialValue: Any?,
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Identity comparison works because Eagerly and Lazily are singleton instances.
        if (strategy === SharingStarted.Eagerly) {
            source.collect(target)
            return
        }
        if (strategy !== SharingStarted.Lazily) {
            // Because collectLatest cancels the running handler when a new distinct command
            // arrives, a STOP cancels an ongoing START collection.
            strategy.command(target.subscriptionCount)
                .distinctUntilChanged()
                .collectLatest { command ->
                    SharingCommandHandler(
                        upstream = source,
                        mutableState = target,
                        initialValue = initialValue,
                    ).invoke(command)
                }
            return
        }
        // Lazily: wait for the first subscriber before collecting
        target.subscriptionCount.first { it > 0 }
        source.collect(target)
    }
}
