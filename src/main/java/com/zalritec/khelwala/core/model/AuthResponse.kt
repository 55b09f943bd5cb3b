/*
 * Serializable authentication outcome: success flag, message, optional user and token, and
 * isNewUser defaulting to false.
 */
package com.zalritec.khelwala.core.model

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val success: Boolean,
    val message: String,
    val user: User? = null,
    val token: AuthToken? = null,
    val isNewUser: Boolean = false
)
