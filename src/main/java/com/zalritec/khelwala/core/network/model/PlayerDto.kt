/*
 * Holds one player's state as read from JSON, where the id and the name can each arrive under
 * either of two keys. The two computed properties pick whichever key is present.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlayerDto(
    @Json(name = "userId")        val id: String? = null,
    @Json(name = "_id")           val legacyId: String? = null,
    @Json(name = "displayName")   val displayName: String? = null,
    @Json(name = "name")          val name: String? = null,
    @Json(name = "avatar")        val avatar: String? = null,
    @Json(name = "color")         val color: String? = null,
    @Json(name = "position")      val position: Int = 0,
    @Json(name = "playerIndex")   val playerIndex: Int = 0,
    @Json(name = "score")         val score: Int = 0,
    @Json(name = "isConnected")   val isConnected: Boolean = true,
    @Json(name = "isReady")       val isReady: Boolean = false,
    @Json(name = "isAI")          val isAI: Boolean = false,
    @Json(name = "result")        val result: String? = null
) {
    /**
     * userId wins over _id. If both are absent or null the result is an empty string, so an empty
     * id is the only sign of a missing one.
     */
    val playerId: String get() = id ?: legacyId ?: ""
    /**
     * Same precedence for names: displayName, then name, then the fixed fallback "Player".
     */
    val playerName: String get() = displayName ?: name ?: "Player"
}
