/*
 * Holds the leaderboard screen state: ranked entries, the user's own entry or null, the selected
 * period, and status flags.
 */
package app.leaderboard

import com.zalritec.khelwala.core.model.LeaderboardEntry
import com.zalritec.khelwala.core.model.LeaderboardPeriod

data class LeaderboardState(
    val entries: List<LeaderboardEntry>,
    val me: LeaderboardEntry?,
    val selectedPeriod: LeaderboardPeriod,
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val hasError: Boolean,
    val isGuest: Boolean,
)
