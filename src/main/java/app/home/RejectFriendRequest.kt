/*
 * Marks the user's friend request as in progress in the state, then asks the repository to reject
 * it.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun HomeViewModel.RejectFriendRequest(
    userId: String,
): Any? = intent {
    reduce { FriendRequestActionStarted(userId) }
    friendsRepository.rejectFriendRequest(userId)
}
