package app.notification

import app.notification.Content as AppHelpers

/**
 * Fields of a buddy invite: the invite id, the sender's user id (if known) and the
 * sender's display name.
 */
data class BuddyInvite(
    val inviteId: String,
    val fromUserId: String?,
    val fromName: String,
) : AppHelpers()
