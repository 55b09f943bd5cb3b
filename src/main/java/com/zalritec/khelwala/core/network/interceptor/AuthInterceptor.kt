/*
 * Attaches a bearer access token to outgoing requests and refreshes that token before use when it
 * is near expiry. intercept lets the listed auth endpoints through untouched. Otherwise it calls
 * proactiveRefresh when a token exists and is expiring soon, then re-reads the token to build the
 * Authorization header. proactiveRefresh runs under one lock, calls the refresh API synchronously,
 * and either saves the new token pair or clears tokens and reports an expired session.
 */
package com.zalritec.khelwala.core.network.interceptor

import com.zalritec.khelwala.core.network.SessionManager
import com.zalritec.khelwala.core.network.TokenProvider
import com.zalritec.khelwala.core.network.api.AuthApi
import com.zalritec.khelwala.core.network.api.RefreshTokenRequest
import com.zalritec.khelwala.core.network.di.RefreshClient
import kotlinx.coroutines.runBlocking
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenProvider: TokenProvider,
    @RefreshClient private val refreshAuthApi: AuthApi,
    private val sessionManager: SessionManager
) : Interceptor {

    /**
     * Serialises proactiveRefresh on this instance, so concurrent requests run one refresh at a
     * time; later threads see the new expiry and return early.
     */
    private val refreshLock = Any()

    companion object {
        private const val TAG = "AuthInterceptor"
        private const val HEADER_AUTHORIZATION = "Authorization"
        private const val HEADER_BEARER = "Bearer"
    }

    private fun proactiveRefresh() {
        synchronized(refreshLock) {
            // Re-check after acquiring lock — another thread may have already refreshed
            if (!tokenProvider.isTokenExpiringSoon()) {
                Logger.debug("$TAG: Token already refreshed by another thread")
                return
            }

            val refreshToken = tokenProvider.refreshToken
            // Without a refresh token the session cannot be renewed, so tokens are cleared and the
            // session is reported expired.
            if (refreshToken == null) {
                Logger.warn("$TAG: No refresh token for proactive refresh")
                tokenProvider.clearTokens()
                sessionManager.onSessionExpired()
                return
            }

            try {
                // runBlocking calls the suspend refresh API from OkHttp's blocking thread; the
                // block yields the new access token, or null when the response is unsuccessful or
                // carries no tokens.
                val newToken = runBlocking {
                    val response = refreshAuthApi.refreshToken(RefreshTokenRequest(refreshToken))
                    val resolvedTokens = response.resolvedTokens
                    if (response.success && resolvedTokens != null) {
                        // expiresIn is treated as seconds: an expiresIn of 3600 gives an expiry
                        // 3,600,000 ms after now.
                        val expiryTime = System.currentTimeMillis() + (resolvedTokens.expiresIn * 1000L)
                        tokenProvider.saveTokens(
                            resolvedTokens.accessToken,
                            resolvedTokens.refreshToken,
                            expiryTime
                        )
                        Logger.debug("$TAG: Proactive token refresh successful")
                        resolvedTokens.accessToken
                    } else {
                        null
                    }
                }
                if (newToken == null) {
                    Logger.warn("$TAG: Proactive refresh failed — session expired")
                    tokenProvider.clearTokens()
                    sessionManager.onSessionExpired()
                }
            } catch (e: Exception) {
                // An exception leaves the stored tokens as they were, so intercept goes on with
                // the old access token.
                Logger.error(e, "$TAG: Exception during proactive token refresh")
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath

        // Skip auth for auth endpoints
        val authEndpoints = listOf(
            "/auth/register",
            "/auth/login",
            "/auth/send-otp",
            "/auth/verify-otp",
            "/auth/refresh",
            "/auth/firebase/verify"
        )

        // Matching is a prefix test on the encoded path, so "/auth/login" and any longer path
        // starting with it go out with no Authorization header and no refresh.
        if (authEndpoints.any { path.startsWith(it) }) {
            Logger.debug("$TAG: Skipping auth for path: $path")
            return chain.proceed(originalRequest)
        }

        // Proactive refresh: if token is expiring soon, refresh before making the request
        if (tokenProvider.accessToken != null && tokenProvider.isTokenExpiringSoon()) {
            Logger.debug("$TAG: Token expiring soon, proactively refreshing before request to $path")
            proactiveRefresh()
        }

        // Re-read the token, which a proactive refresh may have replaced
        val token = tokenProvider.accessToken

        Logger.debug("$TAG: Request to $path, hasToken=${token != null}")

        // With no token, the request is sent unchanged, without an Authorization header.
        val newRequest = if (token != null) {
            originalRequest.newBuilder()
                .header(HEADER_AUTHORIZATION, "$HEADER_BEARER $token")
                .build()
        } else {
            Logger.warn("$TAG: No token available for authenticated request to: $path")
            originalRequest
        }

        return chain.proceed(newRequest)
    }
}
