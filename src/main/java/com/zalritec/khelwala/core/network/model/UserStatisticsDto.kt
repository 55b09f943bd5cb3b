/*
 * Holds a user's game statistics as read from JSON, with every property defaulted so any key may
 * be missing.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi codegen builds UserStatisticsDtoJsonAdapter from this class, and its mask bits follow the
 * parameter order below.
 */
@JsonClass(generateAdapter = true)
public data class UserStatisticsDto(
  @Json(name = "gamesPlayed") val gamesPlayed: Int = 0,
  @Json(name = "gamesWon") val gamesWon: Int = 0,
  @Json(name = "gamesLost") val gamesLost: Int = 0,
  @Json(name = "winRate") val winRate: Double = 0.0,
  @Json(name = "totalScore") val totalScore: Int = 0,
  @Json(name = "currentStreak") val currentStreak: Int = 0,
  @Json(name = "bestStreak") val bestStreak: Int = 0,
  @Json(name = "averageGameDuration") val averageGameDuration: Int = 0,
  @Json(name = "favoriteMode") val favoriteMode: String? = null,
  @Json(name = "byMode") val byMode: ModeStatsDto? = null,
)
