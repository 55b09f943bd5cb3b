/*
 * Decodes a token-refresh reply; success is required and every other field is optional.
 */
package com.zalritec.khelwala.core.network.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefreshEnvelopeDto(
    @Json(name = "success") val success: Boolean,
    @Json(name = "message") val message: String? = null,
    @Json(name = "tokens")  val tokens: TokenDto? = null,
    @Json(name = "data")    val data: TokenRefreshResponseDto? = null
) {
    /**
     * Top-level tokens win; otherwise data.tokens is used, or null when data is absent.
     */
    val resolvedTokens: TokenDto? get() = tokens ?: data?.tokens
}
