package app.update

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import app.onboarding.CompleteOnboardingAction
import app.onboarding.validateUsername
import org.orbitmvi.orbit.syntax.simple.intent

/**
 * Submit handler. It validates the username, shows or clears the error, and sends the trimmed
 * name.
 */
class OnboardingAction(
    val focusManager: FocusManager,
    val viewModel: OnboardingViewModel,
    val username: MutableState<String>,
    val usernameError: MutableState<Int?>,
    val uiState: State<OnboardingViewModel.State>,
) : () -> Unit {

    override fun invoke() {
        val error = validateUsername(username.value)
        usernameError.value = error

        // Nothing is sent while an earlier action is still running, so repeated taps don't submit
        // twice.
        if (error == null && !uiState.value.isActing) {
            focusManager.clearFocus()
            val displayName = username.value.trim()
            viewModel.intent { CompleteOnboardingAction(displayName) }
        }
    }
}
