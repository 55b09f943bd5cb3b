/*
 * Copy helpers that write a successful result's data into home state and leaderboard state.
 */
package app.account.screen

import app.bot.SuccessResult
import app.home.HomeState
import app.leaderboard.LeaderboardState
import com.zalritec.khelwala.core.model.Leaderboard
import com.zalritec.khelwala.domain.repository.Engagement


internal fun HomeState.applyEngagement(result: SuccessResult<Engagement>) = copy(engagement = result.data)

/**
 * Clears both loading flags, whichever one was set.
 */
internal fun LeaderboardState.applyLeaderboard(result: SuccessResult<Leaderboard>) = copy(
    entries = result.data.entries,
    me = result.data.me,
    isLoading = false,
    isRefreshing = false,
)
