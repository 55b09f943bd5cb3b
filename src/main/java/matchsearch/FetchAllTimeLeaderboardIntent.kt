/*
 * Asks the view model's leaderboard repository for the all-time leaderboard, passing 1 as the
 * second argument, and returns the result.
 */
package matchsearch

import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel

internal class FetchAllTimeLeaderboardIntent(private val viewModel: MatchSearchViewModel) {
    suspend fun run() = viewModel.leaderboardRepository.getLeaderboard(LeaderboardPeriod.ALL_TIME, 1)
}
