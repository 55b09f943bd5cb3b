package app.home

import logging.Logger
import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HomeState, HomeEvent>.resumeScreenCoroutine(
    viewModel: HomeViewModel,
) {
    // Reset stuck loading state.
    if (state.isCreatingAIGame) {
        // Done first, so the screen never resumes still flagged as creating.
        Logger.debug("onScreenResumed: clearing stuck isCreatingAIGame flag")
        reduce { state.copy(isCreatingAIGame = false) }
    }
    // Fresh data on every return to the home screen.
    viewModel.LoadHomeData()
    // A separate intent, so this runs alongside loadHomeData, not after.
    viewModel.intent {
        // When the check holds, clear engagement and stop here.
        if (viewModel.readPreferenceValue()) {
            // Also zeroes pendingOfflineResults so no stale count remains.
            reduce { state.copy(engagement = null, engagementLoading = false, pendingOfflineResults = 0) }
            return@intent
        }
        reduce { state.copy(engagementLoading = true) }
        // Sync offline results before refreshing engagement.
        viewModel.engagementRepository.syncOfflineResults()
        viewModel.refreshEngagement(this)
    }
}
