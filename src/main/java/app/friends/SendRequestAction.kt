/*
 * Turns a friend id, game and requested seat into an invite and posts OpenInviteRoom. A blank id
 * or a game that is not live posts nothing.
 */
package app.friends

import com.zalritec.khelwala.core.model.GameType
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

internal suspend fun SimpleSyntax<FriendsState, FriendsAction>.SendRequestAction(
    friendId: String,
    game: GameType,
    seat: Int,
) {
    val request: InviteRequest? = if (friendId.isBlank() || !game.live) {
        null
    } else {
        // Only seats 2 and 4 are offered; seat 2 is the fallback
        val liveSeats = game.onlineSeats.filter { it == 2 || it == 4 }
        val resolvedSeats = liveSeats.ifEmpty { listOf(2) }
        // Unsupported seats fall back to 2. For example, with onlineSeats [2, 3] and seat 4,
        // resolvedSeats is [2], so initialSeat becomes 2.
        val initialSeat = seat.takeIf { it in resolvedSeats } ?: 2
        InviteRequest(friendId, game.id, initialSeat)
    }
    request?.let {
        postSideEffect(OpenInviteRoom(it))
    }
}
