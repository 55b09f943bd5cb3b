/*
 * Wraps a leaderboard reply: a success flag, an optional message and optional data, defaulting to
 * false or null when absent.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardResponseDto(
    @param:Json(name = "success") val success: Boolean = false,
    @param:Json(name = "message") val message: String? = null,
    @param:Json(name = "data") val data: LeaderboardDataDto? = null,
)
