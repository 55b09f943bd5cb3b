/*
 * Runs the opening load. It reads the user id and name from the view model's preferences and puts
 * name and id into state. Only then does it start two intents, one loading history without a reset
 * and one loading engagement.
 */
package feature.history.ui

import com.zalritec.khelwala.feature.history.HistoryViewModel
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

private class LoadHistoryAction(
    private val viewModel: HistoryViewModel,
) {
    suspend fun run(syntax: SimpleSyntax<HistoryState, Nothing>) {
        // currentUserId is assigned on the view model before either intent below is started.
        viewModel.currentUserId = viewModel.preferences.getUserId()
        val name = viewModel.preferences.userNameFlow.first()
        val id = viewModel.preferences.userIdFlow.first()

        syntax.reduce { state.copy(myName = name, myId = id) }

        // Each intent call only launches its work, so run returns without waiting for either load
        // to finish.
        viewModel.intent(
            transformer = LoadHistoryIntent(
                reset = false,
                viewModel = viewModel,
            ),
        )

        viewModel.intent(
            transformer = LoadEngagementIntent(viewModel),
        )
    }
}

/** The first load of the history screen: who the viewer is, the first page and the streaks. */
internal suspend fun SimpleSyntax<HistoryState, Nothing>.loadHistory(viewModel: HistoryViewModel) =
    LoadHistoryAction(viewModel).run(this)
