/*
 * Deletes the signed-in account through the auth repository, with isDeleting set for the whole
 * call. Success posts AccountDeleted. An error is logged, clears isDeleting and shows a
 * delete-error toast. A Loading result changes nothing.
 */
package app.account.screen

import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import logging.Logger
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import app.account.screen.AccountSideEffect.AccountDeleted
import app.account.screen.AccountSideEffect.ShowErrorToast

class DeleteAccountAction internal constructor(
    private val viewModel: AccountViewModel,
) {

    suspend operator fun invoke(syntax: SimpleSyntax<AccountState, CreateRoomIntent>) = with(syntax) {
        // Set before the suspending call, so the flag is already on while the repository works.
        reduce { state.startDeleting() }
        when (val result = viewModel.authRepository.deleteAccount()) {
            is SuccessResult -> {
                // isDeleting is intentionally left true after a successful deletion.
                postSideEffect(AccountDeleted)
            }
            is ErrorResult -> {
                Logger.error(result.exception, "Account deletion failed")
                // Reduced before the toast, so the screen is no longer marked as deleting when the
                // error appears.
                reduce { state.stopDeleting() }
                postSideEffect(ShowErrorToast(R.string.account_delete_error))
            }
            is Loading -> Unit
        }
    }
}
