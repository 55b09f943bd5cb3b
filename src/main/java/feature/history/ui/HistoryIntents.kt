package feature.history.ui

import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.history.HistoryViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/** Loads the first page of history; [reset] asks the server to bypass its cache. */
fun LoadHistoryIntent(reset: Boolean, viewModel: HistoryViewModel): suspend SimpleSyntax<HistoryState, Nothing>.() -> Unit = {
    reduce { state.copy(isLoading = true, error = null) }
    when (val result = viewModel.historyUseCase(offset = 0, limit = 20, refresh = reset)) {
        is SuccessResult -> reduce(HistoryReducer(result.data, viewModel, 0))
        is ErrorResult -> reduce { state.copy(isLoading = false, error = result.message ?: "Failed to load history") }
        else -> Unit
    }
}

/** Keeps the summary's streaks in step with the engagement state. */
fun LoadEngagementIntent(viewModel: HistoryViewModel): suspend SimpleSyntax<HistoryState, Nothing>.() -> Unit = {
    loadEngagementIntent(viewModel)
}
