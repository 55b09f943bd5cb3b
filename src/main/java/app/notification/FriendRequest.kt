package app.notification

import app.notification.Content as AppHelpers

/**
 * Fields of a buddy request: the request id, the sender's user id (if known) and the
 * sender's display name.
 */
data class FriendRequest(
    val requestId: String,
    val fromUserId: String?,
    val fromName: String,
) : AppHelpers()
