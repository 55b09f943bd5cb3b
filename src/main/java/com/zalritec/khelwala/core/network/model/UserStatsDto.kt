/*
 * Holds a user's game counts and win rate read from JSON, and each field defaults to zero when its
 * key is absent.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserStatsDto(
    @Json(name = "gamesPlayed") val gamesPlayed: Int = 0,
    @Json(name = "gamesWon") val gamesWon: Int = 0,
    @Json(name = "winRate") val winRate: Double = 0.0,
)
