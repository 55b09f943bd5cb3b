/*
 * Orbit intent that fetches the next page of 20 history games, starting at state.currentOffset,
 * and passes a successful page to HistoryReducer with branch 1.
 */
package feature.history.ui

import com.zalritec.khelwala.feature.history.HistoryViewModel
import app.bot.ErrorResult
import app.bot.SuccessResult
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HistoryState, *>.loadMoreHistoryIntent(viewModel: HistoryViewModel) {
    // Returns early while a page is already loading or once the state says no more pages exist, so
    // overlapping triggers cannot request the same offset twice.
    if (state.isLoadingMore || !state.hasMore) return

    reduce { state.copy(isLoadingMore = true) }

    val offset = state.currentOffset
    Logger.debug("Loading more from offset: $offset")

    when (
        val result =
            viewModel.historyUseCase(
                offset = offset,
                limit = 20,
            )
    ) {
        is SuccessResult -> {
            val paginatedGames = result.data
            Logger.debug("Loaded more: ${paginatedGames.games.size} games from offset $offset")
            reduce(HistoryReducer(paginatedGames, viewModel, 1))
        }

        is ErrorResult -> {
            Logger.errorWithThrowable(result.exception, "Failed to load more: ${result.message}")
            // Resetting isLoadingMore lets the guard above accept a later retry.
            reduce { state.copy(isLoadingMore = false) }
        }

        else -> {}
    }
}
