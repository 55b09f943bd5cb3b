/*
 * Uses the incoming room id, seat count and player id to decide whether to only create a room, or
 * to also set a game mode and join a pending room.
 */
package matchsearch

import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel

internal suspend fun resolveRoomCoroutine(
    roomId: String?,
    seats: Int,
    playerId: String?,
    model: CreateRoomViewModel,
    gameType: String,
) {
    // A blank or null room id, a seat count of zero or less, or any non-null player id leads only
    // to room creation.
    if (roomId.isNullOrBlank() || seats <= 0 || playerId != null) {
        model.createRoom(gameType)
        return
    }
    if (!roomId.isBlank()) {
        model.createRoom(gameType)
        model.pendingRoomId = roomId
        val type = GameType.Companion.fromId(gameType)
        // Four-player mode is picked only when 4 seats are asked for and the game type lists 4
        // among its online seats; for example, seats = 3 gives TWO_PLAYER.
        model.selectMode(
            if (seats == 4 && 4 in type.onlineSeats) GameMode.FOUR_PLAYER
            else GameMode.TWO_PLAYER,
        )
        model.joinPendingRoom()
    }
}
