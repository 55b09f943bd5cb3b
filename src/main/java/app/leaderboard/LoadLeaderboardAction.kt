package app.leaderboard

import app.bot.ErrorResult
import app.bot.SuccessResult
import logging.Logger
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

class LoadLeaderboardAction(
    private val viewModel: LeaderboardViewModel,
    private val refreshing: Boolean,
) {
    suspend fun load() {
        /* Anonymous users without a linked account skip the backend request. */
        if (viewModel.preferences.isAnonymous.first() &&
            !viewModel.preferences.isLinked.first()
        ) {
            // The guest card replaces the list; entries and me keep their previous values.
            viewModel.intent { reduce { LeaderboardReducerLambda.guestReducer(this) as LeaderboardState } }
            return
        }

        // A refresh keeps the current list visible behind isRefreshing instead of showing the full
        // loading state.
        viewModel.intent { reduce { state.copy(isLoading = !refreshing, isRefreshing = refreshing, isGuest = false) } }

        /*
         * Snapshot the period at the START of the request. If the selected period
         * changes while the request is in flight, the result below is dropped so an
         * old period's payload never lands on top of the new period's state.
         */
        val requestedPeriod = viewModel.container.stateFlow.value.selectedPeriod

        when (val result = viewModel.repository.getLeaderboard(requestedPeriod)) {
            is SuccessResult -> viewModel.intent {
                // A stale result also leaves the loading flags untouched.
                if (state.selectedPeriod != requestedPeriod) return@intent
                reduce {
                    state.copy(
                        entries      = result.data.entries,
                        me           = result.data.me,
                        isLoading    = false,
                        isRefreshing = false,
                        hasError     = false,
                    )
                }
            }
            is ErrorResult   -> {
                Logger.error(result.exception, "Leaderboard load failed")
                // Errors are applied even if the period changed meanwhile, and the previous
                // entries and me are kept.
                viewModel.intent { reduce { state.copy(isLoading = false, isRefreshing = false, hasError = true) } }
            }
            else -> Unit
        }
    }
}
