/*
 * Sets pendingOfflineResults to the amount via StateReducer case 0, a plain function cast to
 * Orbit's reducer type.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class IntStateIntent(
    private val amount: Int
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun SimpleSyntax<HomeState, *>.apply() {
        reduce(StateReducer(amount, 0) as (SimpleContext<HomeState>.() -> HomeState))
    }
}
