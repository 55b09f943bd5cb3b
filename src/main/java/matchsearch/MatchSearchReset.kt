package matchsearch

import app.ui.game.StateReducerAction
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

// Reduce action built from the selected game type string
suspend fun SimpleSyntax<CreateRoomState, Any>.matchSearchReset(gameType: String) {
    // This differs from matchSearchCancel only in the action code: 24 instead of 25.
    reduce(StateReducerAction(gameType, 24))
}
