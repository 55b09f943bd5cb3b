/*
 * Orbit intent that first loads the engagement repository's cached value, then copies every
 * non-null engagement emission into the history state's current and best streak.
 */
package feature.history.ui

import com.zalritec.khelwala.feature.history.HistoryViewModel
import kotlinx.coroutines.flow.filterNotNull
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HistoryState, *>.loadEngagementIntent(viewModel: HistoryViewModel) {
    // Load the cached engagement first, then observe live updates.
    try {
        viewModel.engagementRepository.loadCached()
    } catch (e: Throwable) {
        // Best-effort
    }
    // collect suspends until the flow completes, so this intent stays active while the flow keeps
    // emitting.
    viewModel.engagementRepository.engagement.filterNotNull().collect { e ->
        reduce {
            state.copy(
                currentStreak = e.streak.current,
                bestStreak = e.streak.best,
            )
        }
    }
}
