/*
 * Sets the home state's error flag to the value fixed at construction, through one Orbit reduce
 * step.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class ErrorStateReducer(
    private val enabled: Boolean
) {
    /**
     * Works only inside an Orbit intent block, where the syntax object exists; the reduce replaces
     * the whole state with a copy.
     */
    suspend fun apply(syntax: SimpleSyntax<HomeState, *>) {
        syntax.reduce {
            state.copy(error = enabled)
        }
    }
}
