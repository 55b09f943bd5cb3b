/*
 * Holds XP, total XP and level from an engagement claim reply; any of them may be absent and then
 * stays null.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EngagementClaimDto(
    @Json(name = "xp") val xp: Int? = null,
    @Json(name = "totalXp") val totalXp: Int? = null,
    @Json(name = "level") val level: Int? = null
)
