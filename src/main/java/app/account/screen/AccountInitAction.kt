/*
 * Starts loading the Account screen. It queues one intent that runs loadAccountInfo, then launches
 * a collector in viewModelScope that follows the current user. Each emitted user is handled in its
 * own intent and reduced into state. invoke returns once the collector is launched, so updates
 * keep arriving for as long as viewModelScope lives.
 */
package app.account.screen

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.R
import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import app.account.screen.AccountSideEffect.ShowErrorToast
import app.account.screen.AccountSideEffect.NavigateToLogin
import kotlinx.coroutines.flow.first

class AccountInitAction internal constructor(
    private val viewModel: AccountViewModel,
) {

    suspend operator fun invoke(syntax: SimpleSyntax<AccountState, CreateRoomIntent>) {
        viewModel.intent {
            loadAccountInfo(viewModel)
        }

        viewModel.viewModelScope.launch {
            // Upstream errors end collection and are reported with an error toast, leaving the
            // last applied state in place.
            viewModel.authRepository.observeCurrentUser()
                .catch {
                    viewModel.intent {
                        postSideEffect(ShowErrorToast(R.string.error_something_went_wrong))
                    }
                }
                .collect { user ->
                    viewModel.intent {
                        if (user == null) {
                            postSideEffect(ShowErrorToast(R.string.toast_user_not_found))
                            postSideEffect(NavigateToLogin)
                            // Returning here skips the reduce, so the state keeps whatever the
                            // last non-null user produced.
                            return@intent
                        }
                        // Each preference is read with first(), which takes one current value per
                        // user emission. A preference change on its own does not reach this state.
                        val profile = AccountInfo(
                            displayName = user.displayName,
                            email = user.email,
                            avatarUrl = user.avatar,
                            notificationsEnabled = viewModel.preferencesDataStore.notificationsEnabledFlow.first(),
                            isDarkMode = viewModel.preferencesDataStore.darkModeFlow.first(),
                            language = viewModel.preferencesDataStore.languageFlow.first(),
                        )
                        reduce {
                            state.applyAccountInfo(profile)
                        }
                    }
                }
        }
    }
}
