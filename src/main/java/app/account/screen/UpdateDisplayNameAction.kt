/*
 * Runs a display-name update inside an Orbit intent, using the syntax passed to it. It sets the
 * loading flag, calls updateProfile with no avatar, and then clears the flag on success or on
 * error.
 */
package app.account.screen

import app.bot.Loading
import app.bot.ErrorResult
import app.bot.SuccessResult
import logging.Logger
import com.zalritec.khelwala.core.model.User
import com.zalritec.khelwala.feature.account.AccountViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import app.account.screen.AccountSideEffect.ShowMessageRes
import app.account.screen.AccountSideEffect.ShowError

/** Saves a new display name and, on success, stores it in the local preferences as well. */
class UpdateDisplayNameAction(private val viewModel: AccountViewModel, private val value: String) {
	suspend operator fun invoke(syntax: SimpleSyntax<AccountState, AccountSideEffect>) = with(syntax) {
			reduce { state.copy(isLoading = true) }
			when (val result = viewModel.authRepository.updateProfile(displayName = value, avatar = null)) {
				is SuccessResult -> {
					val user: User = result.data
					val name = user.name
					// The saved name comes from the user returned by the server, not from the
					// typed value.
					viewModel.preferencesStore.saveUserName(name)
					reduce { state.copy(isLoading = false, user = user) }
					postSideEffect(ShowMessageRes(2131690022))
				}
				is ErrorResult -> {
					Logger.error(result.exception, "Failed to update display name")
					reduce { state.copy(isLoading = false) }
					// A fixed text is used when the error carries no message.
					postSideEffect(ShowError(result.message ?: "Failed to update name"))
				}
				is Loading -> Unit
			}
		}
}
