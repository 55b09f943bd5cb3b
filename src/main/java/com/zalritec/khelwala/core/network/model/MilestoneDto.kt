/*
 * Describes a milestone; each field is nullable and defaults to null, so any of them may be
 * absent.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MilestoneDto(
    @Json(name = "days") val days: Int? = null,
    @Json(name = "xp") val xp: Int? = null,
    @Json(name = "reached") val reached: Boolean? = null,
    @Json(name = "claimed") val claimed: Boolean? = null
)
