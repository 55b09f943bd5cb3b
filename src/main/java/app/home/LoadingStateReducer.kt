/*
 * Sets the home state's isLoading flag to the value fixed at construction, in one Orbit reduce
 * step.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class LoadingStateReducer(
    private val enabled: Boolean
) {
    suspend fun apply(syntax: SimpleSyntax<HomeState, *>) {
        syntax.reduce {
            state.copy(isLoading = enabled)
        }
    }
}
