/*
 * Holds a date string, played and frozen flags, and a game count; every field is nullable and
 * stays null when its key is absent from the JSON.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MonthDayDto(
    @Json(name = "date")   val date: String? = null,
    @Json(name = "played") val played: Boolean? = null,
    @Json(name = "frozen") val frozen: Boolean? = null,
    @Json(name = "games")  val games: Int? = null,
)
