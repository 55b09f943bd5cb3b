package app.onboarding

import android.net.Uri
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Reads the picked avatar image off the main thread and stores its bytes in
 * state; posts an error message when the image could not be read.
 */
class PrepareAvatarIntent(
    private val viewModel: OnboardingViewModel,
    private val uri: Uri,
) {
    suspend operator fun invoke(state: SimpleSyntax<OnboardingUiState, ShieldEvent>) {
        state.reduce { this.state.copy(isLoading = true, clearError = true) }
        // Reading the URI runs on Dispatchers.IO so the main thread is never blocked while the
        // image is decoded.
        val bytes = withContext(Dispatchers.IO) {
            PrepareAvatarBytes(viewModel, uri)()
        }
        // A null result is stored as well, so a failed read replaces any earlier avatar bytes.
        state.reduce {
            this.state.copy(avatarBytes = bytes, isLoading = false, isAvatarUploading = false)
        }
        if (bytes == null) {
            // string resource id of the "image could not be loaded" message
            state.postSideEffect(ShieldEvent.Toast(2131690065))
        }
    }
}
