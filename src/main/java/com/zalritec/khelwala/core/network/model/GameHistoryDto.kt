package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property has a default, so any key may be absent. A missing "players" gives an empty list
 * and a missing "playedAt" gives 0.
 */
@JsonClass(generateAdapter = true)
data class GameHistoryDto(
    // The game ID may arrive as "id", "_id" or "matchId"; see [id]
    @Json(name = "id")
    val idFlat: String? = null,
    @Json(name = "_id")
    val idMongo: String? = null,
    @Json(name = "matchId")
    val matchId: String? = null,
    @Json(name = "mode")
    val mode: String? = null,
    @Json(name = "players")
    val players: List<PlayerDto> = emptyList(),
    @Json(name = "winnerId")
    val winnerId: String? = null,
    @Json(name = "result")
    val result: String? = null,
    @Json(name = "playedAt")
    val playedAt: Long = 0L,
) {
    /** First non-null candidate, or an empty string if none is set. */
    val id: String get() = idFlat ?: idMongo ?: matchId ?: ""
}
