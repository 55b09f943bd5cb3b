package app.notification

import app.account.callbacks.BannerData

/**
 * The in-app banner: the server notification shown now ([banner], while [isVisible]) and the
 * unread count.
 */
data class NotificationUiState(
    val banner: BannerData? = null,
    val isVisible: Boolean = false,
    val unreadCount: Int = 0,
) {
    /** Whether the banner is up, to be dismissed (the name the scaffold reads). */
    val dismissible: Boolean get() = isVisible
}
