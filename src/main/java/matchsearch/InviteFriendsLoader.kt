/*
 * Loads the friend list from the view model's friends API, maps each entry into an InviteFriend,
 * and stores the list in state with online friends first. Invite marks carry over from the ids
 * already in state, and any exception is only logged, which leaves state unchanged.
 */
package matchsearch

import logging.Logger
import matchsearch.CreateRoomEffect as SideEffect
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, SideEffect>.inviteFriendsLoader(model: CreateRoomViewModel) {
    try {
        val result = model.friendsApi.getFriends()
        // An unsuccessful result keeps the previous friends list.
        if (result.success) {
            // sortedByDescending puts online (true) entries first and, being stable, keeps API
            // order within each group.
            val mapped = result.friends.map { dto ->
                InviteFriend(
                    id      = dto.id,
                    name    = dto.displayName ?: "Player",
                    avatar  = dto.avatar,
                    isOnline = dto.isOnline,
                    invited = dto.id in state.invitedFriendIds,
                )
            }.sortedByDescending { it.isOnline }
            reduce { state.copy(friends = mapped) }
        }
    } catch (e: Exception) {
        Logger.error(e, "Failed to load friends for invite")
    }
}
