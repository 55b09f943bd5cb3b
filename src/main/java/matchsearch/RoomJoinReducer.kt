package matchsearch

import com.zalritec.khelwala.core.model.GameRoom
import com.zalritec.khelwala.core.model.Player
import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Applies a successful join. maxPlayers is the size of room.players, but at least 1. An empty
 * player list therefore never gives zero.
 */
internal class RoomJoinReducer(
    private val room: GameRoom,
    private val roomCode: String,
    private val viewModel: CreateRoomViewModel,
    private val actualPlayerCount: Int,
) : (SimpleContext<CreateRoomState>) -> CreateRoomState {
    /**
     * Clears isJoining so the join can finish. The roster is built for actualPlayerCount, taken
     * from the room's mode.
     */
    override fun invoke(context: SimpleContext<CreateRoomState>): CreateRoomState = context.state.copy(
        gameType = room.gameType,
        isInRoom = true,
        roomCode = roomCode,
        roomId = room.id,
        maxPlayers = room.players.size.coerceAtLeast(1),
        actualPlayerCount = actualPlayerCount,
        isJoining = false,
        roster = viewModel.buildPlayers(room.players, actualPlayerCount),
    )
}

/**
 * Applies a newly created room. The roster and maxPlayers come from the players passed in, not
 * from room.players.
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
        maxPlayers = players.size.coerceAtLeast(1),
        actualPlayerCount = actualPlayerCount,
        roster = viewModel.buildPlayers(players, actualPlayerCount),
    )
}
