/*
 * Serializable token pair whose header joins type and access token, e.g. "Bearer abc"; it counts
 * as expired once the system time in milliseconds reaches expiresAt.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthToken(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val tokenType: String = "Bearer"
) {
    val authHeader: String
        get() = "$tokenType $accessToken"

    fun isExpired(): Boolean =
        System.currentTimeMillis() >= expiresAt
}
