/*
 * Adapts several kinds of source into one Flow, and resumeIndex chooses how collect reads from
 * source. The secondary constructor fixes index 4 for flow-builder blocks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.data

import app.navigation.ShiftedFlow
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector

class FlowCollectAdapter(val source: Any, val resumeIndex: Int) : Flow<Any?> {
    // Wraps a flow builder block that emits through a safe collector
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) : this(block, 4)

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (this.resumeIndex) {
            // Indexes 0 to 2 collect the cast source through a ConfettiEffectRunner tagged with
            // that index.
            0 -> (source as ShiftedFlow).collect(ConfettiEffectRunner(collector, 0))
            1 -> (source as M3.o_2).collect(ConfettiEffectRunner(collector, 1))
            2 -> (source as L3.S_2).collect(ConfettiEffectRunner(collector, 2))
            // Emits source once as a single enum value.
            3 -> collector.emit(source as Enum<*>)
            4 -> {
                // The safe collector is bound to the current coroutine context, so the block's
                // emissions are checked against it.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (source as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Runs in finally so the intercepted continuation is released even when the
                    // block throws.
                    safeCollector.releaseIntercepted()
                }
            }
            5 -> (source as L3.j0_2).collect(ConfettiEffectRunner(collector, 19))
            else -> (source as L3.j0_2).collect(ConfettiEffectRunner(collector, 20))
        }
    }
}
