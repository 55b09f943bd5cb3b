/*
 * Maps network leaderboard records into the app's model, filling in defaults and dropping rows
 * with no user.
 */
package app.util2

import com.zalritec.khelwala.core.model.Leaderboard
import com.zalritec.khelwala.core.model.LeaderboardEntry
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.core.network.model.LeaderboardDataDto
import com.zalritec.khelwala.core.network.model.LeaderboardEntryDto

/**
 * The period is taken from the server when its apiValue matches one, else the requested one is
 * used; entries and "me" with a blank userId are dropped.
 */
fun LeaderboardDataDto.toLeaderboard(requested: LeaderboardPeriod): Leaderboard {
    return Leaderboard(
        period = LeaderboardPeriod.values().firstOrNull { it.apiValue == period } ?: requested,
        entries = entries
            .filter { it.userId.isNotBlank() }
            .map { it.toLeaderboardEntry() },
        me = me?.takeIf { it.userId.isNotBlank() }?.toLeaderboardEntry(),
    )
}

/**
 * A null or blank name becomes "Player" and a blank avatar becomes null; level is floored at 1 (0
 * becomes 1) and xp at 0 (-5 becomes 0).
 */
fun LeaderboardEntryDto.toLeaderboardEntry(): LeaderboardEntry = LeaderboardEntry(
    rank = rank,
    userId = userId,
    displayName = displayName?.takeIf { it.isNotBlank() } ?: "Player",
    avatar = avatar?.takeIf { it.isNotBlank() },
    level = level.coerceAtLeast(1),
    xp = xp.coerceAtLeast(0),
    isMe = isMe,
)
