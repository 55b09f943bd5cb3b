package matchsearch

import com.zalritec.khelwala.core.model.GameType
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

// Reduce action: pick a game type (only before a room exists)
suspend fun SimpleSyntax<CreateRoomState, Any>.gameTypeSelector(typeId: String) {
    // Once a room code exists the game type is locked and nothing changes.
    if (state.roomCode != null) return
    val id = GameType.fromId(typeId).id
    reduce { state.copy(gameType = id) }
}
