/*
 * Leaderboard time windows, each with a lowercase string for API calls; ALL_TIME sends "all".
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class LeaderboardPeriod(val apiValue: String) {
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    ALL_TIME("all"),
}
