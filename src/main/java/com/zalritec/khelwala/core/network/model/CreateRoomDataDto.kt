/*
 * Response data with five optional strings that each default to null; every parameter reads the
 * JSON key of the same name.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateRoomDataDto(
    @param:Json(name = "roomId") val roomId: String? = null,
    @param:Json(name = "roomCode") val roomCode: String? = null,
    @param:Json(name = "mode") val mode: String? = null,
    @param:Json(name = "status") val status: String? = null,
    @param:Json(name = "message") val message: String? = null
)
