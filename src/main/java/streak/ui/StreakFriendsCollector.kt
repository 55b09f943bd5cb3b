/*
 * Copies each friends list emitted by the friends repository into the view model's state while
 * that flow keeps emitting.
 */
package streak.ui

import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun StreakFriendsCollector(viewModel: StreakViewModel) : Unit {
    viewModel.friendsRepository.friends.collect { friends ->
        viewModel.updateState { copy(friends = friends) }
    }
}
