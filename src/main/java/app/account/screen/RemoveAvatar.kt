/*
 * Removes the user's avatar through the auth repository. The photo update is marked as started in
 * state before the call, and each final outcome updates state again and posts a toast side effect.
 */
package app.account.screen

import app.bot.Loading
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import logging.Logger

suspend fun SimpleSyntax<AccountState, CreateRoomIntent>.removeAvatar(viewModel: AccountViewModel) {
    reduce { state.startPhotoUpdate() }
    // A Loading result is ignored; only error and success change state again.
    when (val result = viewModel.authRepository.removeAvatar()) {
        is ErrorResult -> {
            // On failure the exception is logged and the update flag is cleared before the failure
            // toast is posted.
            Logger.error(result.exception, "Photo remove failed")
            reduce { state.stopPhotoUpdate() }
            postSideEffect(AccountSideEffect.ShowErrorToast(R.string.account_photo_remove_failed))
        }
        is Loading -> Unit
        is SuccessResult -> {
            reduce { state.clearPhotoUrlAfterRemoval() }
            postSideEffect(AccountSideEffect.ShowErrorToast(R.string.account_photo_removed_success))
        }
    }
}
