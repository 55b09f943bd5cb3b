/*
 * Loads friend requests for the badge and discards the returned value; any exception is logged as
 * a warning and never reaches the caller.
 */
package app.navigation

import logging.Logger
import com.zalritec.khelwala.navigation.NavigationViewModel

internal suspend fun loadFriendRequestBadge(viewModel: NavigationViewModel) {
    try {
        viewModel.friendsRepository.getFriendRequests()
    } catch (e: Exception) {
        Logger.warnWithThrowable(e, "Failed to load friend requests for badge")
    }
}
