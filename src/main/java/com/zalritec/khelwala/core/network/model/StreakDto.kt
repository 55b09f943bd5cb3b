/*
 * Holds a streak summary read from JSON, with every property nullable and defaulting to null, so
 * any missing key still yields an instance.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreakDto(
    @Json(name = "current")        val current: Int? = null,
    @Json(name = "best")           val best: Int? = null,
    @Json(name = "playedToday")    val playedToday: Boolean? = null,
    @Json(name = "atRisk")         val atRisk: Boolean? = null,
    @Json(name = "freezes")        val freezes: Int? = null,
    @Json(name = "maxFreezes")     val maxFreezes: Int? = null,
    @Json(name = "nextFreezeIn")   val nextFreezeIn: Int? = null,
    @Json(name = "week")           val week: List<StreakDayDto>? = null,
    @Json(name = "milestones")     val milestones: List<MilestoneDto>? = null,
    @Json(name = "nextMilestone")  val nextMilestone: MilestoneDto? = null,
)
