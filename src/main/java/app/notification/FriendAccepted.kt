package app.notification

import app.helpers.AppHelpers

/**
 * Fields of an accepted buddy request: the sender's user id (if known) and display name.
 */
data class FriendAccepted(
    val fromUserId: String?,
    val fromName: String,
) : AppHelpers()
