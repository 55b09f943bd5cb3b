package app.notification

import app.notification.Content as AppHelpers

/**
 * Fields of an accepted buddy request: the sender's user id (if known) and display name.
 */
data class FriendAccepted(
    val fromUserId: String?,
    val fromName: String,
) : AppHelpers()
