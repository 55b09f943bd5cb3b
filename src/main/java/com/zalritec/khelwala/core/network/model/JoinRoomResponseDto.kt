/*
 * Holds the join-room API response and derives the room id, the room and the error text from
 * whichever fields the server filled in.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinRoomResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "data") val data: JoinRoomDataDto? = null,
    @Json(name = "roomId") val roomIdTop: String? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "error") val error: String? = null,
) {
    /** Room id resolved from whichever nested location the API used. */
    val roomId: String?
        get() = roomIdTop ?: data?.room?.roomId

    /**
     * Prefers message over error, so error is returned only when message is null.
     */
    val errorMessage: String?
        get() = message ?: error

    val room: GameRoomDto?
        get() = data?.room
}
