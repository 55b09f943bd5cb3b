/*
 * Reducers that turn a server room into CreateRoomState, one after joining and one after creating.
 * Each is passed to Orbit's reduce and copies the current state. Each builds the player list
 * through the view model, sized to the mode's player count.
 */
package matchsearch

import com.zalritec.khelwala.core.model.GameRoom
import com.zalritec.khelwala.core.model.Player
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class RoomJoinReducer(
    private val room: GameRoom,
    private val roomCode: String,
    private val viewModel: CreateRoomViewModel,
    private val actualPlayerCount: Int,
) : (SimpleContext<CreateRoomState>) -> CreateRoomState {
    /**
     * playersJoined never drops below 1, so a room listing no players still counts one. Joining
     * also clears isJoining.
     */
    override fun invoke(context: SimpleContext<CreateRoomState>): CreateRoomState = context.state.copy(
        gameType = room.gameType,
        roomCode = roomCode,
        roomId = room.id,
        playersJoined = room.players.size.coerceAtLeast(1),
        capacity = actualPlayerCount,
        isJoining = false,
        players = viewModel.buildPlayers(room.players, actualPlayerCount),
    )
}

/**
 * Uses the separately supplied players rather than the room's list, and clears isCreating instead
 * of isJoining.
 */
internal class RoomCreatedReducer(
    private val room: GameRoom,
    private val players: List<Player>,
    private val viewModel: CreateRoomViewModel,
    private val actualPlayerCount: Int,
) : (SimpleContext<CreateRoomState>) -> CreateRoomState {
    // Falls back to the room id when the server returned no room code
    override fun invoke(context: SimpleContext<CreateRoomState>): CreateRoomState = context.state.copy(
        isCreating = false,
        roomCode = room.roomCode ?: room.id,
        roomId = room.id,
        playersJoined = players.size.coerceAtLeast(1),
        capacity = actualPlayerCount,
        players = viewModel.buildPlayers(players, actualPlayerCount),
    )
}
