/*
 * Clears every stored preference in the repository's DataStore, then ends the loading state and
 * posts a confetti event.
 */
package app.onboarding

import androidx.datastore.preferences.core.edit
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

// ── Update the stored onboarding values in DataStore ──

class LoadOnboardingIntent(
    private val viewModel: OnboardingViewModel,
) {
    suspend operator fun invoke(state: SimpleSyntax<OnboardingUiState, ShieldEvent>) {
        // The reduce and side effect run only after this edit completes; if clearing throws,
        // neither happens.
        viewModel.repository.dataStore.edit { preferences -> preferences.clear() }
        state.reduce { this.state.copy(isLoading = false) }
        state.postSideEffect(ShieldEvent.Confetti)
    }
}
