/*
 * Serializable, immutable leaderboard for one period: ranked entries plus an optional separate me
 * entry, null by default.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class Leaderboard(
    val period: LeaderboardPeriod,
    val entries: List<LeaderboardEntry>,
    val me: LeaderboardEntry? = null,
)
