/*
 * Reduces home state by setting isStreakFreeze to the given flag, with every other field copied
 * unchanged.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class BooleanStateIntent(
    private val enabled: Boolean
) {
    suspend fun SimpleSyntax<HomeState, *>.apply() {
        reduce {
            state.copy(
                isStreakFreeze = enabled
            )
        }
    }
}
