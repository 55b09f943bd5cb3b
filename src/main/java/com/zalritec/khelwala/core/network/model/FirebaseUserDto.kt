/*
 * Holds a user record decoded from JSON. Only id has no default, so a payload without it cannot
 * build this object; the other fields fall back to null or false.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirebaseUserDto(
    @Json(name = "id") val id: String,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "displayName") val displayName: String? = null,
    @Json(name = "avatar") val avatar: String? = null,
    @Json(name = "email") val email: String? = null,
    @Json(name = "isVerified") val isVerified: Boolean = false,
    @Json(name = "createdAt") val createdAt: String? = null,
    @Json(name = "updatedAt") val updatedAt: String? = null,
)
