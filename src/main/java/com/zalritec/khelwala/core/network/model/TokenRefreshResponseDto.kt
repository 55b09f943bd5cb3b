package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── Token refresh ────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class TokenRefreshResponseDto(
    @Json(name = "tokens") val tokens: TokenDto
)
