/*
 * Reduces state with a StateReducer for the given slot, but only while no room code exists.
 */
package matchsearch

import app.home.StateReducer
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, SideEffect>.clearErrorIfNeeded(slot: Int) {
    if (state.roomCode != null) return
    reduce(StateReducer(slot, 3))
}
