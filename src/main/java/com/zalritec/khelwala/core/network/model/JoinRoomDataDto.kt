/*
 * Pairs an optional room and an optional player; either key missing or null leaves that property
 * null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinRoomDataDto(
    @Json(name = "room") val room: GameRoomDto? = null,
    @Json(name = "player") val player: PlayerDto? = null,
)
