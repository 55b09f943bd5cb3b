/*
 * Removes a friend by name through the repository, marking that name as the action in flight and
 * clearing the mark on every outcome. On success the friend whose id equals the name is dropped
 * from the list, and each outcome posts its own message effect.
 */
package app.friends

import app.bot.SuccessResult
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import app.friends.ShowMessage as ShowMessageEffect

fun FriendsViewModel.removeFriend(friendName: String) {
    intent {
        reduce { state.copy(actionInFlight = friendName) }

        // Any result other than SuccessResult, including an error, takes the else branch, which
        // leaves the friends list unchanged.
        when (friendsRepository.removeFriend(friendName)) {
            is SuccessResult -> {
                reduce {
                    state.copy(
                        friends = state.friends.filterNot { it.id == friendName },
                        actionInFlight = null
                    )
                }
                postSideEffect(ShowMessageEffect(2131689705, null))
            }
            else -> {
                reduce { state.copy(actionInFlight = null) }
                postSideEffect(ShowMessageEffect(2131689503, null))
            }
        }
    }
}
