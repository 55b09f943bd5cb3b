package com.zalritec.khelwala.core.network.interceptor

import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.TokenProvider
import com.zalritec.khelwala.core.network.api.AuthApi
import com.zalritec.khelwala.core.network.api.RefreshTokenRequest
import com.zalritec.khelwala.core.network.di.RefreshClient
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Authenticator that handles 401 responses by refreshing the access token.
 *
 * FREE PLAY PHASE: The refresh flow is attempted but NEVER forces a logout.
 * If the refresh fails for any reason (no token, network error, backend error),
 * we return null (no retry) and let the request fail naturally — the user stays logged in.
 */
class TokenRefreshAuthenticator(
    private val tokenProvider: TokenProvider,
    @RefreshClient private val refreshAuthApi: AuthApi,
    private val sessionManager: SessionManager
) : Authenticator {

    private val lock = Any()

    companion object {
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val HEADER_BEARER = "Bearer"
        private const val MAX_RETRY_COUNT = 2

        // FREE PLAY: tokens refreshed here are saved with a one-year expiry.
        private const val ONE_YEAR_MS = 365L * 24L * 60L * 60L * 1000L
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // Limit retries to prevent infinite loop
        val responseCount = response.request.header("X-Retry-Count")?.toIntOrNull() ?: 0
        if (responseCount >= MAX_RETRY_COUNT) {
            Logger.warn("Max refresh retry count reached — staying logged in (free-play bypass)")
            return null
        }

        // The lock makes concurrent 401s wait here, so only one refresh call runs per
        // authenticator at a time.
        synchronized(lock) {
            // Check if another thread already refreshed the token
            val currentToken = tokenProvider.accessToken
            // This is null when the header is missing, so any stored token then counts as newer
            // and is retried.
            val requestToken = response.request.header(HEADER_AUTHORIZATION)
                ?.removePrefix("$HEADER_BEARER ")

            // The stored token differs from the one that was rejected, so it is reused without
            // another refresh call.
            if (currentToken != null && currentToken != requestToken) {
                // Token was already refreshed by another thread, use the new token
                return response.request.newBuilder()
                    .header(HEADER_AUTHORIZATION, "$HEADER_BEARER $currentToken")
                    .header("X-Retry-Count", (responseCount + 1).toString())
                    .build()
            }

            // Try to refresh the token
            val refreshToken = tokenProvider.refreshToken
            if (refreshToken == null) {
                // No refresh token available — stay logged in (free-play)
                Logger.warn("No refresh token available — staying logged in (free-play bypass)")
                // Returning null hands the 401 back to the caller, and stored tokens are never
                // cleared in this class.
                return null
            }

            return try {
                // This blocks the OkHttp thread while it holds the lock until the refresh call
                // returns or throws.
                val newTokenResponse = runBlocking {
                    refreshAuthApi.refreshToken(RefreshTokenRequest(refreshToken))
                }

                val resolvedTokens = newTokenResponse.resolvedTokens
                if (newTokenResponse.success && resolvedTokens != null) {
                    // Save new tokens — use 1-year expiry for free-play
                    val expiryTime = System.currentTimeMillis() + ONE_YEAR_MS
                    tokenProvider.saveTokens(
                        resolvedTokens.accessToken,
                        resolvedTokens.refreshToken,
                        expiryTime
                    )

                    response.request.newBuilder()
                        .header(HEADER_AUTHORIZATION, "$HEADER_BEARER ${resolvedTokens.accessToken}")
                        .header("X-Retry-Count", (responseCount + 1).toString())
                        .build()
                } else {
                    // Refresh failed — stay logged in, return null (no retry)
                    Logger.warn("Failed to refresh token — staying logged in (free-play bypass)")
                    null
                }
            } catch (e: Exception) {
                Logger.error(e, "Exception during token refresh — staying logged in (free-play bypass)")
                null
            }
        }
    }

}
