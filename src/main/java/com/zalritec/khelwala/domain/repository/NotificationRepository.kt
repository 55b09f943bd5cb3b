package com.zalritec.khelwala.domain.repository

import L3.h_2
import com.zalritec.khelwala.core.model.AppNotification
import app.bot.A_2

interface NotificationRepository {
    suspend fun getActiveNotifications(): A_2
    suspend fun markAsRead(notificationId: String): A_2
    suspend fun recordClick(notificationId: String): A_2
    /**
     * The only non-suspending member, so it can be called outside a coroutine.
     */
    fun getUnreadCount(): h_2
    suspend fun cacheNotifications(notifications: List<AppNotification>)
    suspend fun getCachedNotifications(): List<AppNotification>
    suspend fun clearCache()
}
