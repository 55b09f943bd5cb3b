/*
 * Moshi-mapped challenge record in which every field is nullable and defaults to null, so a JSON
 * object that lacks any of these keys, or holds an explicit null, still decodes rather than
 * failing.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ChallengeDto(
    @Json(name = "id") val id: String? = null,
    @Json(name = "code") val code: String? = null,
    @Json(name = "title") val title: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "period") val period: String? = null,
    @Json(name = "metric") val metric: String? = null,
    @Json(name = "gameType") val gameType: String? = null,
    @Json(name = "target") val target: Int? = null,
    @Json(name = "progress") val progress: Int? = null,
    @Json(name = "xp") val xp: Int? = null,
    @Json(name = "icon") val icon: String? = null,
    @Json(name = "accent") val accent: String? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "endsAt") val endsAt: String? = null,
)
