/*
 * Wraps a single required refreshToken string as its only field.
 */
package com.zalritec.khelwala.core.network.api

data class RefreshTokenRequest(
    val refreshToken: String
)
