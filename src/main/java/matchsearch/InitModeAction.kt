/*
 * Stores the chosen game mode through a ClickHandler reduction, unless a room code already exists.
 */
package matchsearch

import app.state.ClickHandler
import com.zalritec.khelwala.core.model.GameMode
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, SideEffect>.initModeAction(mode: GameMode) {
    // While roomCode is set, the chosen mode never reaches state.
    if (state.roomCode != null) return
    reduce(ClickHandler(mode, 25))
}
