/*
 * Carries one finished game's outcome as a flat JSON object, each property bound to the key named
 * in its Json annotation.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds this class's adapter at compile time rather than by reflection.
 */
@JsonClass(generateAdapter = true)
data class OfflineResultDto(
    @Json(name = "clientId") val clientId: String,
    @Json(name = "gameType") val gameType: String,
    @Json(name = "mode") val mode: String,
    @Json(name = "won") val won: Boolean,
    @Json(name = "players") val players: Int,
    @Json(name = "finishedAt") val finishedAt: String,
    @Json(name = "durationSec") val durationSec: Int,
)
