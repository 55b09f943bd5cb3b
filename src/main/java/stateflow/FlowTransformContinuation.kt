package stateflow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies the wrapped suspend transform to the incoming value (a single value,
 * or an array of three or two combined values) and emits the result downstream.
 */
class FlowTransformContinuation<T>(
    private val kind: Int,
    private val delegate: Any,
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun invoke(collector: FlowCollector<T>, value: Any?) {
        // Kind 0 passes the value as is, kind 1 unpacks three array elements, and any other kind
        // unpacks two.
        val r = when (kind) {
            0 -> (delegate as suspend (Any?) -> T)(value)
            1 -> {
                // The value must be an array with enough elements, or the cast or indexing throws.
                val values = value as Array<Any?>
                (delegate as suspend (Any?, Any?, Any?) -> T)(values[0], values[1], values[2])
            }
            else -> {
                val values = value as Array<Any?>
                (delegate as suspend (Any?, Any?) -> T)(values[0], values[1])
            }
        }
        collector.emit(r)
    }
}
