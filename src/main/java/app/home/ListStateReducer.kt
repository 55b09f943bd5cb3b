/*
 * Replaces the home state's requests list with the list fixed at construction, in one Orbit reduce
 * step.
 */
package app.home

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class ListStateReducer(
    private val items: List<Int>
) {
    suspend fun apply(syntax: SimpleSyntax<HomeState, *>) {
        syntax.reduce {
            state.copy(requests = items)
        }
    }
}
