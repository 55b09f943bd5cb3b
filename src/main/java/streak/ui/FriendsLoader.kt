/*
 * Calls getFriends on the friends repository and ignores whatever it returns.
 */
package streak.ui

import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun FriendsLoader(viewModel: StreakViewModel) : Unit {
    viewModel.friendsRepository.getFriends()
}
