package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── User profile ─────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class UpdateProfileResponseDto(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
    @Json(name = "user") val user: FirebaseUserDto? = null,
)
