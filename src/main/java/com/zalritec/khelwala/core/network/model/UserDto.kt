/*
 * Describes a user for Moshi's generated adapter: only "id" is required, every other key may be
 * absent or null and then defaults to null, and "stats" nests a UserStatsDto.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDto(
    @Json(name = "id") val id: String,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "friendshipStatus") val friendshipStatus: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    //Maps 'avatar' to the Kotlin property 'avatar'
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "stats") val stats: UserStatsDto? = null,
    @Json(name = "createdAt") val createdAt: String? = null
)
