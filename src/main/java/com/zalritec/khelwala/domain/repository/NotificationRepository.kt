/*
 * Contract for fetching, marking and caching app notifications: the fetch, mark and click calls
 * wrap their outcome in Result, the cache calls return plain values, and the unread count is
 * exposed as a Flow that callers collect for updates.
 */
package com.zalritec.khelwala.domain.repository

import kotlinx.coroutines.flow.Flow
import com.zalritec.khelwala.core.model.AppNotification
import app.bot.Result

interface NotificationRepository {
    suspend fun getActiveNotifications(): Result<List<AppNotification>>
    suspend fun markAsRead(notificationId: String): Result<Unit>
    suspend fun recordClick(notificationId: String): Result<Unit>
    fun getUnreadCount(): Flow<Int>
    suspend fun cacheNotifications(notifications: List<AppNotification>)
    suspend fun getCachedNotifications(): List<AppNotification>
    suspend fun clearCache()
}
