/*
 * Renders the summary card as a lazy-list item. It combines the stats it receives with the paging
 * flag and streaks read from the history state.
 */
package feature.history.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing
import kotlin.math.max

class StatsItem(
    private val stats: GameInvitesContinuation,
    private val expanded: Boolean,
    private val filterState: State<HistoryState>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Uses the larger count: a state total of 40 with 42 counted games shows 42, so the card
        // never shows fewer games than the stats hold.
        val totalGames = max(filterState.value.totalGames, stats.gameCount)
        SummaryCard(
            stats = stats,
            totalGames = totalGames,
            hasMore = filterState.value.hasMore,
            currentStreak = filterState.value.currentStreak,
            bestStreak = filterState.value.bestStreak,
            expanded = expanded,
            modifier = Modifier.padding(horizontal = Spacing.screenHorizontal)
        )
    }
}
