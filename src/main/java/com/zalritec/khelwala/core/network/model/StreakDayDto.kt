/*
 * Represents one streak day as a date string and a state string, both optional.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreakDayDto(
    @Json(name = "date") val date: String? = null,
    @Json(name = "state") val state: String? = null,
)
