package com.zalritec.khelwala.core.network

/**
 * Gives access to the stored auth tokens.
 */
interface TokenProvider {
    val accessToken: String?
    val refreshToken: String?
    val isLoggedIn: Boolean
    val tokenExpiresAt: Long
    fun saveTokens(accessToken: String, refreshToken: String, expiresAt: Long)
    fun clearTokens()

    /** Returns true if the access token is expired or will expire within [thresholdMs]. */
    fun isTokenExpiringSoon(thresholdMs: Long = 5 * 60 * 1000L): Boolean {
        // An expiry of 0 is treated as already expiring, so it counts as needing a refresh.
        if (tokenExpiresAt == 0L) return true
        // With the default threshold of 300000 ms, a token due to expire in 4 minutes already
        // returns true.
        return System.currentTimeMillis() + thresholdMs >= tokenExpiresAt
    }
}
