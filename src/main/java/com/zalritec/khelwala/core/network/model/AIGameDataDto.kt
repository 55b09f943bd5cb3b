/*
 * Carries a room id, a mode that defaults to ai, and a player list that defaults to empty, for
 * JSON decoding.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AIGameDataDto(
    @Json(name = "roomId") val roomId: String,
    @Json(name = "mode")   val mode: String = "ai",
    @Json(name = "players") val players: List<AIPlayerDto> = emptyList(),
)
