/*
 * Holds one leaderboard row read from JSON; each property has a default, so a reply missing a key
 * still yields a row, for example with level 1 and isMe false.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaderboardEntryDto(
    @param:Json(name = "rank") val rank: Int = 0,
    @param:Json(name = "userId") val userId: String = "",
    @param:Json(name = "displayName") val displayName: String? = null,
    @param:Json(name = "avatar") val avatar: String? = null,
    @param:Json(name = "level") val level: Int = 1,
    @param:Json(name = "xp") val xp: Int = 0,
    @param:Json(name = "isMe") val isMe: Boolean = false,
)
