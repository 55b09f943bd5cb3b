package com.zalritec.khelwala.core.network.api

/**
 * Profile fields to change; a null field is left as it is.
 */
data class UpdateProfileRequest(
    val displayName: String? = null,
    val avatar: String? = null
)
