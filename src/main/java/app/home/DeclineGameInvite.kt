/*
 * Marks the invite as having an action in progress, then asks the repository to decline it.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.DeclineGameInvite(
    inviteId: String,
): Any? = intent {
    reduce { GameInviteActionStarted(inviteId) }
    friendsRepository.declineGameInvite(inviteId)
}
