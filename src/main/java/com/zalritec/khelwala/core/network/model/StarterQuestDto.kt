/*
 * Describes a starter quest as a list of won games and two flags, every field nullable and
 * defaulting to null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StarterQuestDto(
    @Json(name = "wonGames") val wonGames: List<String>? = null,
    @Json(name = "complete") val complete: Boolean? = null,
    @Json(name = "claimed") val claimed: Boolean? = null,
)
