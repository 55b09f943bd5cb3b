/*
 * Fetches the blocked users from the friends repository. It marks the list as loading first, then
 * stores either the result or the error flag.
 */
package app.account.screen

import app.bot.SuccessResult
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class LoadBlockedUsersAction internal constructor(
    private val viewModel: AccountViewModel,
) {

    suspend operator fun invoke(syntax: SimpleSyntax<AccountState, CreateRoomIntent>) = with(syntax) {
        reduce { state.startBlockedLoading() }
        // Any result other than success, including Loading, ends in the error state.
        when (val result = viewModel.friendsRepository.getBlockedUsers()) {
            is SuccessResult -> reduce { state.applyBlockedLoaded(result) }
            else -> reduce { state.showBlockedError() }
        }
    }
}
