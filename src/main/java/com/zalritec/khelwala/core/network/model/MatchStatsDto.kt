/*
 * Holds aggregate numbers for a match; every field defaults to 0 when the JSON omits it.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchStatsDto(
    @Json(name = "totalTurns") val totalTurns: Int = 0,
    @Json(name = "totalCaptures") val totalCaptures: Int = 0,
    @Json(name = "duration") val duration: Int = 0,
)
