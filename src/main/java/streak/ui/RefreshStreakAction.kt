package streak.ui

import app.bot.ErrorResult
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.flow.update

// Shows cached data first, then reports an error only when a failed refresh left nothing to show.
suspend fun StreakViewModel.refresh() {
    _state.update { it.copy(loading = true) }
    engagementRepository.loadCached()
    val result = engagementRepository.refresh()
    // Loading is cleared on success and failure; the error flag stays false while engagement data
    // exists.
    _state.update { it.copy(loading = false, error = result is ErrorResult && it.engagement == null) }
}
