/*
 * Serializable request body that carries only a single refresh token string.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(
    val refreshToken: String
)
