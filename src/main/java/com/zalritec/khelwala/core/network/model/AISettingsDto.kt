package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * DTO for AI settings
 */
@JsonClass(generateAdapter = true)
data class AISettingsDto(
    @Json(name = "displayName") val displayName: String = "KhelWala AI",
    @Json(name = "avatar") val avatar: String = "/user/user24.png",
    @Json(name = "difficulty") val difficulty: String = "hard",
    @Json(name = "thinkingDelay") val thinkingDelay: Int = 1000
)
