/*
 * Hands the timestamp to ShiftedFlowReducer with case 3, cast under erasure to the reducer type
 * that Orbit's reduce expects.
 */
package app.home

import app.common.ShiftedFlowReducer
import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class LongStateIntent(
    private val timestamp: Long
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun SimpleSyntax<HomeState, *>.apply() {
        reduce(ShiftedFlowReducer(timestamp, 3) as (SimpleContext<HomeState>.() -> HomeState))
    }
}
