package com.zalritec.khelwala.core.network.api

// ============ Notification Count Response ============
data class NotificationCountsResponse(
    val success: Boolean = true,
    val friendRequests: Int = 0,
    val gameInvites: Int = 0,
    val unreadNotifications: Int = 0
)
