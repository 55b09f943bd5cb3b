package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Full detail of a single game in the game history.
 */
@JsonClass(generateAdapter = true)
public data class GameHistoryDetailDto(
    @Json(name = "id")
    val id: String,
    @Json(name = "mode")
    val mode: String,
    @Json(name = "status")
    val status: String,
    @Json(name = "winner")
    val winner: WinnerDto? = null,
    @Json(name = "players")
    val players: List<MatchPlayerDto> = emptyList(),
    @Json(name = "stats")
    val stats: MatchStatsDto? = null,
    @Json(name = "startedAt")
    val startedAt: String? = null,
    @Json(name = "endedAt")
    val endedAt: String? = null,
)
