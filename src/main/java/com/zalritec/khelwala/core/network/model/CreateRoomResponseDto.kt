/*
 * Holds a create-room reply whose room ID, code and error text may arrive at the top level or
 * nested under data.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRoomResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "roomId") val roomIdTop: String? = null,
    @Json(name = "roomCode") val roomCodeTop: String? = null,
    @Json(name = "data") val data: CreateRoomDataDto? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "error") val error: String? = null
) {
    /**
     * Each getter prefers the top-level value and falls back to data; the error getter tries
     * message, then error, then data.message.
     */
    fun getRoomId(): String? = roomIdTop ?: data?.roomId
    fun getRoomCode(): String? = roomCodeTop ?: data?.roomCode
    fun getErrorMessage(): String? = message ?: error ?: data?.message
}
