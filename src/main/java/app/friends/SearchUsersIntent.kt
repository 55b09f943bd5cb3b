/*
 * Searches users by query for the friends screen. It first queues a reducer that nulls
 * actionInFlight, waits 300 ms, then calls the repository. The result is applied in a further
 * queued intent: results go through applySearchResults, and an error empties searchResults and
 * clears isSearching. Every state change is a separate viewModel.intent rather than an inline
 * reduce.
 */
package app.friends

import app.bot.ErrorResult
import app.bot.Loading
import logging.Logger
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

class SearchUsersIntent(
    private val viewModel: FriendsViewModel,
    private val query: String,
) {

    suspend operator fun CoroutineScope.invoke() {
        with(viewModel) {
            intent { reduce { StateReducer.clearSearch(this) as FriendsState } }
            delay(300)

            Logger.debug("=== FRIENDS: Searching for '$query' ===")
            when (val result = friendsRepository.searchUsers(query)) {
                is SuccessResult -> {
                    Logger.debug("=== FRIENDS: Found ${result.data.size} users ===")
                    // `result` is captured by the lambda, so the data applied is the data from
                    // this exact call.
                    intent { reduce { state.applySearchResults(result) } }
                }

                is ErrorResult -> {
                    Logger.error("=== FRIENDS SEARCH ERROR: ${result.message} ===")
                    // clearSendState is kind 11, which empties the results and sets isSearching to
                    // false.
                    intent { reduce { StateReducer.clearSendState(this) as FriendsState } }
                }

                is Loading -> {}
            }
        }
    }
}
