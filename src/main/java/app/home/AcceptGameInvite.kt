package app.home

import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.AcceptGameInvite(
    invite: GameInvite,
): Any? = intent {
    val roomId = invite.roomId
    // A null or blank room id shows an error and never accepts the invite.
    if (roomId.isNullOrBlank()) {
        postSideEffect(ShowError("This invite has no room"))
        return@intent
    }
    // If this call throws, the state update and navigation below do not run.
    friendsRepository.acceptGameInvite(invite.id)
    reduce { GameInviteHandled(invite.id) }
    postSideEffect(NavigateToRoomLobby(roomId))
}
