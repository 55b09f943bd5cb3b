/*
 * Holds a leaderboard payload: an optional period, an entry list that defaults to empty, and an
 * optional entry under the "me" key.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardDataDto(
    @Json(name = "period") val period: String? = null,
    @Json(name = "entries") val entries: List<LeaderboardEntryDto> = emptyList(),
    @Json(name = "me") val me: LeaderboardEntryDto? = null,
)
