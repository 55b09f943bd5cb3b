/*
 * Holds a game room as Moshi reads it from JSON, with each property mapped to its wire key. mode,
 * status and players have no default and are non-null, so reading fails if any is missing.
 * turnDuration falls back to 30 and gameDuration to 5 when their keys are absent.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameRoomDto(
    @Json(name = "roomId") val id: String? = null,
    @Json(name = "_id") val legacyId: String? = null,
    @Json(name = "mode") val mode: String,
    @Json(name = "status") val status: String,
    @Json(name = "players") val players: List<PlayerDto>,
    @Json(name = "gameType") val gameType: String? = null,
    @Json(name = "currentTurn") val currentTurn: Int? = null,
    @Json(name = "turnStartTime") val turnStartTime: String? = null,
    @Json(name = "turnDuration") val turnDuration: Int = 30,
    @Json(name = "createdAt") val createdAt: String? = null,
    @Json(name = "startedAt") val startedAt: String? = null,
    @Json(name = "endedAt") val endedAt: String? = null,
    @Json(name = "gameStartTime") val gameStartTime: String? = null,
    @Json(name = "gameEndTime") val gameEndTime: String? = null,
    @Json(name = "gameDuration") val gameDuration: Int = 5,
) {
    // Non-nullable room code: falls back to the legacy ID, then to an empty string.
    val roomId: String get() = id ?: legacyId ?: ""
}
