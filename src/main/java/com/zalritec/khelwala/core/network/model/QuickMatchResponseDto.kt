/*
 * Holds the decoded quick-match reply. Every field has a default, so a partial body still decodes,
 * with success defaulting to true and position to 0.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * errorMessage returns message when it is non-null, otherwise error, and null when both are
 * absent.
 */
@JsonClass(generateAdapter = true)
data class QuickMatchResponseDto(
    @Json(name = "success")     val success: Boolean = true,

    @Json(name = "roomId")      val roomId: String? = null,
    @Json(name = "playerColor") val playerColor: String? = null,
    @Json(name = "position")    val position: Int = 0,
    @Json(name = "players")     val players: List<PlayerDto>? = null,
    @Json(name = "message")     val message: String? = null,
    @Json(name = "error")       val error: String? = null,
    @Json(name = "checkOnly")   val checkOnly: Boolean? = null,
    @Json(name = "gameType")    val gameType: String? = null
) {
    /** Prefer message over error */
    val errorMessage: String? get() = message ?: error
}
