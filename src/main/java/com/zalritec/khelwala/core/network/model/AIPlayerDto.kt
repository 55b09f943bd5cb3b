/*
 * Holds one player's record as exchanged in JSON: seat index, colour, pawn and pawn-score lists,
 * flags and counters. Only userId is required. Every other property falls back to the default
 * written here when the JSON omits it.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use AIPlayerDtoJsonAdapter, found by name, and each Json name
 * equals its property name.
 */
@JsonClass(generateAdapter = true)
data class AIPlayerDto(
    @Json(name = "userId") val userId: String,
    @Json(name = "displayName") val displayName: String = "",
    @Json(name = "avatar") val avatar: String = "",
    @Json(name = "playerIndex") val playerIndex: Int = 0,
    @Json(name = "color") val color: String = "red",
    @Json(name = "pawns") val pawns: List<Int> = listOf(0, 0, 0, 0),
    @Json(name = "pawnScores") val pawnScores: List<Int> = listOf(0, 0, 0, 0),
    @Json(name = "isAI") val isAI: Boolean = false,
    @Json(name = "isActive") val isActive: Boolean = true,
    @Json(name = "state") val state: String = "ACTIVE",
    @Json(name = "skipLivesUsed") val skipLivesUsed: Int = 0,
    @Json(name = "score") val score: Int = 0,
    @Json(name = "boardLoaded") val boardLoaded: Boolean = false,
    @Json(name = "wsConnected") val wsConnected: Boolean = false,
)
