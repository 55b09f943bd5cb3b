/*
 * Carries out one sharing command on the state flow: START collects upstream into it, STOP does
 * nothing, and a reset writes back the initial value.
 */
package stateflow

import L3.W_2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand

class SharingCommandHandler<T>(
    private val upstream: Flow<T>,
    private val mutableState: MutableStateFlow<T?>,
    private val initialValue: Any?,
) {
    suspend fun invoke(command: SharingCommand) {
        when (command) {
            // Suspends while upstream emits, until the caller cancels it.
            SharingCommand.START -> upstream.collect(mutableState)
            SharingCommand.STOP -> Unit
            SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
                // When initialValue is the very object W_2.a, the reset throws instead of writing
                // it.
                if (initialValue === W_2.a) {
                    throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                }

                @Suppress("UNCHECKED_CAST")
                mutableState.value = initialValue as T?
            }
        }
    }
}
