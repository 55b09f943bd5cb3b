package app.friends

import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Loads friends and pending friend requests. Two separate intents so friends can
 * show while requests are still loading.
 */
fun FriendsViewModel.initFriends() {
    intent {
        // Initial load, not a refresh, so the loading flag is set and a failure reaches the user
        // as an error message.
        loadFriends(isRefresh = false)
        loadFriendRequests()
    }
}

/** Loads friends; a refresh skips the loading state and the error message. */
fun FriendsViewModel.loadFriends(isRefresh: Boolean) {
    intent {
        if (!isRefresh) {
            reduce { state.copy(isLoading = true) }
        }
        Logger.debug("=== FRIENDS: Loading friends ===")

        // Only Success and Error change state; any other result leaves it untouched.
        when (val result = friendsRepository.getFriends()) {
            is SuccessResult -> {
                Logger.debug("=== FRIENDS: Loaded ${result.data.size} friends ===")
                reduce { state.applyFriendsLoaded(result) }
            }
            is ErrorResult -> {
                Logger.error("=== FRIENDS ERROR: ${result.message} ===")
                // The state holds no error. The failure is reported only through
                // the one-shot side effect below, and a refresh reports nothing.
                reduce { state.copy(isLoading = false) }
                if (!isRefresh) {
                    postSideEffect(ShowError(
                        result.message ?: "Failed to load friends"
                    ))
                }
            }
            else -> Unit
        }
    }
}

/** Loads pending friend requests. */
fun FriendsViewModel.loadFriendRequests() {
    intent {
        Logger.debug("=== FRIENDS: Loading pending requests ===")
        when (val reqResult = friendsRepository.getFriendRequests()) {
            is SuccessResult -> {
                Logger.debug("=== FRIENDS: Loaded ${reqResult.data.size} requests ===")
                reduce { state.applyRequestsLoaded(reqResult) }
            }
            is ErrorResult -> {
                // A failed request load keeps the previous pendingRequests and tells the user
                // nothing.
                Logger.error("=== FRIENDS REQUESTS ERROR: ${reqResult.message} ===")
            }
            else -> Unit
        }
    }
}
