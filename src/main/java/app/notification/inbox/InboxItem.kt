package app.notification.inbox

/**
 * Data class, so a read copy never equals its unread original.
 */
data class InboxItem(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val imageUrl: String? = null,
    val deepLink: String,
    val category: String? = null,
    val receivedAt: Long,
    val read: Boolean = false,
) {
    /** Whether it was read, as the navigation host counts the unread. */
    val isRead: Boolean get() = read

    /** Returns a copy of this entry flagged as read. */
    fun markRead(): InboxItem = copy(read = true)
}
