/*
 * Holds one month's summary: label, per-day entries, per-game-type results, and played and won
 * totals.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * With every property defaulting to null, any key may be missing from the JSON.
 */
@JsonClass(generateAdapter = true)
data class MonthDto(@Json(name = "month") val month: String? = null, @Json(name = "label") val label: String? = null,
    @Json(name = "daysPlayed") val daysPlayed: Int? = null,
    @Json(name = "days") val days: List<MonthDayDto>? = null,
    @Json(name = "games") val games: List<MonthGameDto>? = null,
    @Json(name = "totalPlayed") val totalPlayed: Int? = null,
    @Json(name = "totalWon") val totalWon: Int? = null,
    @Json(name = "favourite") val favourite: String? = null)
