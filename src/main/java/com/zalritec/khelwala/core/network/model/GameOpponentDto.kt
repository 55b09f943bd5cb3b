/*
 * Holds one opponent's entry in a game as Moshi reads it; every field is nullable and defaults to
 * null, so any key missing from the JSON stays null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GameOpponentDto(
    @Json(name = "userId")      val userId: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "avatar")      val avatar: String? = null,
    @Json(name = "placement")   val placement: Int? = null,
    @Json(name = "color")       val color: String? = null,
    @Json(name = "score")       val score: Int? = null,
)
