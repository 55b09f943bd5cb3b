package matchsearch

import app.ui.game.StateReducerAction
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

// Reduce action built from the selected game type string
suspend fun SimpleSyntax<CreateRoomState, Any>.matchSearchCancel(typeCode: String) {
    // This differs from matchSearchReset only in the action code: 25 instead of 24.
    reduce(StateReducerAction(typeCode, 25))
}
