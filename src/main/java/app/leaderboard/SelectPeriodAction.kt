/*
 * Switches the selected leaderboard period within an Orbit intent and then refreshes the board.
 */
package app.leaderboard

import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class SelectPeriodAction(
    private val period: LeaderboardPeriod,
    private val viewModel: LeaderboardViewModel,
) {
    suspend fun SimpleSyntax<LeaderboardState, *>.select() {
        // The early return avoids a second reload for the period already shown.
        if (state.selectedPeriod == period) return
        reduce { state.copy(selectedPeriod = period) }
        viewModel.refresh(showRefreshing = true)
    }
}
