/*
 * Fetches active notifications from the API, keeps them in an in-memory list and publishes how
 * many are unread through a StateFlow. The user's type and id come from the preferences store, so
 * signed-out callers fetch as guest and skip the per-user calls. Every operation that writes the
 * cache ends by setting unreadCount, keeping the count in step with the list. Failures become
 * ErrorResult, except that coroutine cancellation is rethrown.
 */
package app.data

import app.auth2.PreferencesStore
import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.AppNotification
import com.zalritec.khelwala.core.model.NotificationType
import com.zalritec.khelwala.core.network.api.MarkNotificationReadRequest
import com.zalritec.khelwala.core.network.api.NotificationApi
import com.zalritec.khelwala.core.network.api.RecordNotificationClickRequest
import com.zalritec.khelwala.domain.repository.NotificationRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Implementation of [NotificationRepository] that keeps the fetched notifications in an in-memory cache.
 */
class NotificationRepositoryImpl(
    private val notificationApi: NotificationApi,
    private val preferencesDataStore: PreferencesStore,
) : NotificationRepository {

    /**
     * Replaced wholesale on each successful fetch; markAsRead only edits single entries in it.
     */
    private val cachedNotifications = mutableListOf<AppNotification>()
    /**
     * Starts at 0 until the first fetch or cache write.
     */
    private val unreadCount = MutableStateFlow(0)

    override suspend fun getActiveNotifications(): Result<List<AppNotification>> = try {
        val token = preferencesDataStore.getAccessTokenBlocking()
        // With no stored token the request is sent as "guest" with no user id.
        val type = if (token != null) "logged_in" else "guest"
        val userId = if (token != null) preferencesDataStore.getUserId() else null

        val response = notificationApi.getActiveNotifications(type, userId)
        // A failed response becomes an exception here, which the catch below turns into
        // ErrorResult with the server message or the fallback text.
        if (!response.success) throw Exception(response.message ?: "Failed to fetch notifications")

        // Missing data maps to an empty list, so the cache is cleared and the count becomes 0.
        val notifications = response.data.orEmpty().map { dto ->
            AppNotification(
                id = dto.id,
                title = dto.title,
                message = dto.message,
                type = NotificationType.fromValue(dto.type),
                icon = dto.icon,
                actionUrl = dto.actionUrl,
                actionText = dto.actionText,
                priority = dto.priority,
                createdAt = dto.createdAt,
                isRead = false,
            )
        }
        cacheNotifications(notifications)
        unreadCount.value = notifications.size
        SuccessResult(notifications)
    } catch (e: Throwable) {
        // Rethrowing keeps a cancelled caller cancelled instead of reporting it as an ordinary
        // error result.
        if (e is CancellationException) throw e
        ErrorResult(e.message, e)
    }

    override suspend fun markAsRead(notificationId: String): Result<Unit> = try {
        // The user id is only read when an access token exists; either being null means signed
        // out.
        val userId = preferencesDataStore.getAccessTokenBlocking()?.let { preferencesDataStore.getUserId() }
        // Signed out (no token or no user id) nothing is sent and the cache is untouched, yet
        // Success is still returned.
        if (userId != null) {
            // The server call comes first, so if it throws the cache stays unchanged and
            // ErrorResult is returned.
            notificationApi.markAsRead(MarkNotificationReadRequest(notificationId, userId))
            // An id not in the cache gives -1, leaving the cache and count unchanged while still
            // returning Success.
            val index = cachedNotifications.indexOfFirst { it.id == notificationId }
            if (index >= 0) {
                cachedNotifications[index] = cachedNotifications[index].copy(isRead = true)
                recountUnread()
            }
        }
        SuccessResult(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        ErrorResult(e.message, e)
    }

    override suspend fun recordClick(notificationId: String): Result<Unit> = try {
        val userId = preferencesDataStore.getAccessTokenBlocking()?.let { preferencesDataStore.getUserId() }
        // Signed out the click is not recorded, but Success is still returned.
        if (userId != null) {
            // A failing request throws into the catch and returns ErrorResult.
            notificationApi.recordClick(RecordNotificationClickRequest(notificationId, userId))
        }
        SuccessResult(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        ErrorResult(e.message, e)
    }

    /**
     * Replaces the whole cache; for example 3 notifications with 1 already read set the count to
     * 2.
     */
    override suspend fun cacheNotifications(notifications: List<AppNotification>) {
        cachedNotifications.clear()
        cachedNotifications.addAll(notifications)
        recountUnread()
    }

    override suspend fun getCachedNotifications(): List<AppNotification> =
        cachedNotifications.toList()

    override suspend fun clearCache() {
        cachedNotifications.clear()
        unreadCount.value = 0
    }

    /**
     * A read-only view; new collectors get the current count at once.
     */
    override fun getUnreadCount(): Flow<Int> = unreadCount.asStateFlow()

    private fun recountUnread() {
        unreadCount.value = cachedNotifications.count { !it.isRead }
    }
}
