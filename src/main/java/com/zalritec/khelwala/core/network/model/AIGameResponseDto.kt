/*
 * Models the AI game response and derives an id, a room and an error text from the optional data,
 * using empty or default fallbacks when data is null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AIGameResponseDto(
    @Json(name = "success") val success: Boolean = true,
    @Json(name = "data")    val data: AIGameDataDto? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "error")   val error: String? = null,
) {
    val gameId: String? get() = data?.roomId

    // Builds an AIRoomDto from data
    val room: AIRoomDto get() = AIRoomDto(
        roomId  = data?.roomId ?: "",
        mode    = data?.mode   ?: "ai",
        status  = "active",
        players = data?.players ?: emptyList(),
    )

    // Always null
    val aiSettings: AISettingsDto? get() = null

    /**
     * Prefers message and falls back to error only when message is null, so two nulls give null.
     */
    val errorMessage get() = message ?: error
    val roomId: String get() = data?.roomId ?: ""
}
