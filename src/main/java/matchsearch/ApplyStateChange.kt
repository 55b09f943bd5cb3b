/*
 * Reduces the create-room state with a ClickHandler built from the chosen table side and 24.
 */
package matchsearch

import app.state.ClickHandler
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, SideEffect>.applyStateChange(target: TableSide) {
    reduce(ClickHandler(target, 24))
}
