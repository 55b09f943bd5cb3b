package com.zalritec.khelwala.core.network.api

/**
 * Response model for getting active notifications
 */
data class GetActiveNotificationsResponse(
    val success: Boolean,
    val data: List<NotificationDto>? = null,
    val message: String? = null
)
