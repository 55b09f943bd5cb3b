/*
 * Accepts a game invite through the friends repository, then marks it handled in the state and
 * sends the screen to the invite's room lobby.
 */
package app.home

import com.zalritec.khelwala.core.model.GameInvite
import app.bot.ErrorResult
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.AcceptGameInvite(
    invite: GameInvite,
): Any? = intent {
    val roomId = invite.roomId
    // This check runs before accepting, so an invite is never accepted when there is no room to
    // open.
    if (roomId.isNullOrBlank()) {
        postSideEffect(ShowError("This invite has no room"))
        return@intent
    }
    // A refused accept (say, an expired invite) toasts and leaves the invite listed.
    val accepted = friendsRepository.acceptGameInvite(invite.id)
    if (accepted is ErrorResult) {
        // A null error message is sent as an empty string.
        postSideEffect(HomeSideEffect.AcceptInviteFailed(accepted.message ?: ""))
        return@intent
    }
    reduce { GameInviteHandled(invite.id) }
    postSideEffect(NavigateToRoomLobby(roomId))
}
