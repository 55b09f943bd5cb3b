/*
 * Sends a game invite to a friend for the current room optimistically. The friend is marked
 * invited before the request, and on failure the mark is removed and an error is shown.
 */
package matchsearch

import com.zalritec.khelwala.core.network.api.SendGameInviteRequest
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import matchsearch.CreateRoomEffect as CreateRoomSideEffect
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun SimpleSyntax<CreateRoomState, CreateRoomSideEffect>.sendInviteEffect(friendId: String, viewModel: CreateRoomViewModel) {
    // Does nothing without a room or with a blank friend id.
    val roomId = state.roomId ?: return
    if (friendId.isBlank()) return
    reduce { state.copy(invitedFriendIds = state.invitedFriendIds + friendId) }
    try {
        viewModel.friendsApi.sendGameInvite(SendGameInviteRequest(
            friendId = friendId,
            roomId = roomId,
            gameType = state.gameType
        ))
    } catch (e: Exception) {
        // Cancellation is rethrown so a cancelled coroutine stops, rather than rolling back the
        // invite and showing an error.
        if (e is CancellationException) throw e
        Timber.e(e, "Failed to send game invite")
        reduce { state.copy(invitedFriendIds = state.invitedFriendIds - friendId) }
        postSideEffect(ShowError("Failed to invite friend"))
    }
}
