/*
 * Keeps account state in step with the stored phone, onboarding flag and avatar. Each combined
 * emission that passes the checks opens an intent on the view model, which sets the phone as user
 * id, updates the avatar and ends profile loading.
 */
package app.account.screen

import com.zalritec.khelwala.feature.account.AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun CoroutineScope.observeAccountFlow(viewModel: AccountViewModel) {
    val dataStore = viewModel.preferencesDataStore

    combine(
        dataStore.userPhoneFlow,
        dataStore.onboardingCompleteFlow,
        dataStore.userAvatarFlow
    ) { phone, onboardingComplete, avatarFile ->
        AccountFlowState(phone = phone, onboardingComplete = onboardingComplete, avatarFile = avatarFile)
    }.collect { (phone, onboardingComplete, avatarFile) ->
        if (!onboardingComplete || phone.isNullOrBlank()) return@collect
        viewModel.intent {
            // The current name is carried over unchanged, so only id, avatar and loading flag
            // move.
            val currentName = state.userName
            reduce {
                state.copy(
                    userId = phone,
                    userName = currentName,
                    avatarUrl = avatarFile,
                    isProfileLoading = false
                )
            }
        }
    }
}
