/*
 * Blocks a user inside an Orbit intent. It reduces kind 3 with the user id, then asks the
 * repository to block that user. On a SuccessResult it reduces kind 4 and posts a success message
 * naming the user. Any other result reduces blockFailed and posts a generic error message.
 */
package app.friends

import app.bot.SuccessResult
import app.friends.FriendsStateReducer as StateReducerAction
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<FriendsState, FriendsAction>.BlockUserAction(
    viewModel: FriendsViewModel,
    userId: String,
    displayName: String?,
) {
    reduce(StateReducerAction(kind = 3, value = userId))
    val result = viewModel.friendsRepository.blockUser(userId)
    if (result is SuccessResult) {
        reduce(StateReducerAction(kind = 4, value = userId))
        postSideEffect(ShowMessage(R.string.user_blocked_success, displayName))
    } else {
        reduce(FriendsReducers.blockFailed)
        postSideEffect(ShowMessage(R.string.error_unknown, null))
    }
}
