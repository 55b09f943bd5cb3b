/*
 * Holds one player's result in a match as read from or written to JSON; score and pawnsFinished
 * default to 0 when the payload leaves them out.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MatchPlayerDto(
    @Json(name = "userId") val userId: String,
    @Json(name = "displayName") val displayName: String,
    @Json(name = "color") val color: String,
    @Json(name = "placement") val placement: Int,
    @Json(name = "score") val score: Int = 0,
    @Json(name = "pawnsFinished") val pawnsFinished: Int = 0,
)
