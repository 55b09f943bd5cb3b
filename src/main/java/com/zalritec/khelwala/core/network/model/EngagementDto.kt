/*
 * Carries the engagement payload decoded from JSON. Every field is nullable and defaults to null,
 * so any key may be missing or null and the object still builds.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EngagementDto(
    @Json(name = "today") val today: String? = null,
    @Json(name = "serverTime") val serverTime: String? = null,
    @Json(name = "streak") val streak: StreakDto? = null,
    @Json(name = "month") val month: MonthDto? = null,
    @Json(name = "challenges") val challenges: List<ChallengeDto>? = null,
    @Json(name = "buddies") val buddies: BuddiesSummaryDto? = null,
    @Json(name = "starterQuest") val starterQuest: StarterQuestDto? = null,
)
