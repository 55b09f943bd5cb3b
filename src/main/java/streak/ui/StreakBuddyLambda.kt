/*
 * A callback taking a buddy id, whose kind picks the request: 0 invites, 1 accepts, and any other
 * value removes. Each request goes through inviteFriend with its own block. Removal first filters
 * the buddy out of the state so the list updates at once.
 */
package streak.ui

import kotlinx.coroutines.flow.update

internal class StreakBuddyLambda(private val kind: Int, private val viewModel: com.zalritec.khelwala.feature.home.streak.StreakViewModel) : (String) -> Unit {
    override fun invoke(id: String) {
        when (kind) {
            0 -> viewModel.inviteFriend(id) { InviteBuddyAction(viewModel, id) }
            1 -> viewModel.inviteFriend(id) { AcceptBuddyAction(viewModel, id) }
            else -> {
                // Drop the buddy from the list right away, before the removal request completes
                viewModel.stateFlow.update { it.copy(buddies = it.buddies?.filter { b -> b.id != id }) }
                viewModel.inviteFriend(id) { viewModel.removeBuddy(id) }
            }
        }
    }
}
