/*
 * Accepts a friend request, updating home state before calling the friends repository.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HomeState, HomeEvent>.acceptFriendRequestCoroutine(
    viewModel: HomeViewModel,
    requestId: String,
) {
    // Optimistically remove the request from the list
    reduce { state.copy(friendRequests = state.friendRequests.filterNot { it.id == requestId }) }
    // Runs after the reduce, so the list shrinks before this call completes.
    viewModel.friendsRepository.acceptFriendRequest(requestId)
}
