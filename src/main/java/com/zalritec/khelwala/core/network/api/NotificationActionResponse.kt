package com.zalritec.khelwala.core.network.api

// -------------------------------------------------------------------------
// NOTIFICATION DTOs
// -------------------------------------------------------------------------

data class NotificationActionResponse(
    val success: Boolean,
    val message: String? = null
)
