/*
 * Orbit intent that reloads the first page of history with refresh=true, then either publishes it
 * through HistoryReducer branch 0 or writes an error message into state. It sets the loading flag
 * and launches a separate intent on the view model. That intent sets the flag again, calls
 * historyUseCase at offset 0 with limit 20, logs the page and each game, and reduces the result.
 */
package feature.history.ui

import com.zalritec.khelwala.feature.history.HistoryViewModel
import app.bot.ErrorResult
import app.bot.SuccessResult
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<HistoryState, *>.refreshHistoryIntent(viewModel: HistoryViewModel) {
    Logger.debug("=== HISTORY VIEWMODEL: Refreshing history (bypassing cache) ===")
    reduce { state.copy(isLoading = true, error = null) }

    // The load runs as a new Orbit intent launched on the view model, so this function can return
    // before the load finishes.
    viewModel.intent {
        val refresh = true
        Logger.debug("=== HISTORY VIEWMODEL: Loading history (refresh=$refresh) ===")

        reduce { state.copy(isLoading = true, error = null) }

        when (
            val result =
                viewModel.historyUseCase(
                    offset = 0,
                    limit = 20,
                    refresh = refresh,
                )
        ) {
            is SuccessResult -> {
                val paginatedGames = result.data
                Logger.debug("=== HISTORY SUCCESS ===")
                Logger.debug("Games received: ${paginatedGames.games.size}")
                Logger.debug(
                    "Total: ${paginatedGames.total}, HasMore: ${paginatedGames.hasMore}, Offset: ${paginatedGames.offset}"
                )

                paginatedGames.games.forEachIndexed { index, game ->
                    Logger.debug(
                        "Game[$index]: id=${game.id}, mode=${game.mode}, result=${game.result}, opponent=${game.opponentName}"
                    )
                }

                // Branch 0 is the first-page path; the load-more intent passes 1 instead.
                reduce(HistoryReducer(paginatedGames, viewModel, 0))
            }

            is ErrorResult -> {
                Logger.errorWithThrowable(result.exception, "=== HISTORY ERROR ===")
                Logger.error("Error message: ${result.message}")
                Logger.error(
                    "Exception: ${result.exception?.javaClass?.simpleName}: ${result.exception?.message}"
                )
                // A null message falls back to fixed text, so the error field always gets a string
                // on this path.
                reduce {
                    state.copy(
                        isLoading = false,
                        error = result.message ?: "Failed to load history",
                    )
                }
            }

            else -> {}
        }
    }
}
