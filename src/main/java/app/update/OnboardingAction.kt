/*
 * Bundles the onboarding name field's handlers. Edits store the text and clear the error.
 * Submitting is the object itself, exposed as handleSubmit: it validates the name and records any
 * error code. Only when the name is valid and no save is running does it clear focus and send the
 * trimmed name to completeOnboarding through the view model's intent.
 */
package app.update

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import app.onboarding.completeOnboarding
import app.onboarding.OnboardingState
import app.onboarding.validateUsername
import org.orbitmvi.orbit.syntax.simple.intent

class OnboardingAction(
    val focusManager: FocusManager,
    val viewModel: OnboardingViewModel,
    val username: MutableState<String>,
    val usernameError: MutableState<Int?>,
    val uiState: State<OnboardingState>,
) : () -> Unit {

    /** The name field's change: the new text, with any earlier error cleared until the next submit. */
    val handleUsernameFieldChange: (String) -> Unit = { text ->
        username.value = text
        usernameError.value = null
    }

    /** The Start button: this handler. */
    val handleSubmit: () -> Unit = this

    override fun invoke() {
        val error = validateUsername(username.value)
        // Written even when null, so a valid submit clears an earlier error.
        usernameError.value = error

        // The isSaving check keeps repeated taps from starting a second save.
        if (error == null && !uiState.value.isSaving) {
            focusManager.clearFocus()
            val displayName = username.value.trim()
            viewModel.intent { completeOnboarding(displayName, viewModel) }
        }
    }
}
