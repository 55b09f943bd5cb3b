package feature.history.ui

import com.zalritec.khelwala.domain.repository.GameHistoryResult
import com.zalritec.khelwala.feature.history.HistoryViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleContext

// Mode 0 replaces the loaded games; any other mode merges in the next page.
internal class HistoryReducer(
    private val result: GameHistoryResult,
    private val viewModel: HistoryViewModel,
    private val mode: Int,
) : (SimpleContext<HistoryState>) -> HistoryState {
    override fun invoke(
        simpleContext: SimpleContext<HistoryState>,
    ): HistoryState = when (mode) {
        // A replace also resets the offset to this page's size and updates totalGames.
        // isLoadingMore is left as it was.
        0 -> with(simpleContext) {
            state.copy(
                games = result.games.map { history -> with(viewModel) { history.toUiItem() } },
                totalGames = result.total,
                isLoading = false,
                hasMore = result.hasMore,
                currentOffset = result.games.size,
            )
        }

        else -> with(simpleContext) {
            // The next page goes after the games already loaded. The offset grows by the page size,
            // so 20 loaded plus 20 new gives 40. totalGames is left unchanged.
            state.copy(
                games = state.games + result.games.map { history -> with(viewModel) { history.toUiItem() } },
                isLoadingMore = false,
                hasMore = result.hasMore,
                currentOffset = state.currentOffset + result.games.size,
            )
        }
    }
}
