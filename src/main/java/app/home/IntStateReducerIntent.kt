/*
 * Sets streakGoal to the amount via StateReducer case 1; the cast works because both function
 * types erase to one-argument functions.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class IntStateReducerIntent(
    private val amount: Int
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun SimpleSyntax<HomeState, *>.apply() {
        reduce(StateReducer(amount, 1) as (SimpleContext<HomeState>.() -> HomeState))
    }
}
