package matchsearch

// Reducer that stores the given counts and roster and advances pollTick by one.
class AppendSeatReducer(
    private val players: ArrayList<ArenaPlayer>,
    private val teamId: Int,
    private val seatCount: Int
) : (CreateRoomState) -> CreateRoomState {
    override fun invoke(inLine: CreateRoomState): CreateRoomState {
        // pollTick always increases, so every call yields a state distinct from the previous one.
        return inLine.copy(
            playersJoined = teamId,
            capacity = seatCount,
            roster = players,
            pollTick = inLine.pollTick + 1
        )
    }
}
