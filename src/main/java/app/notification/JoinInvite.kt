package app.notification

import app.notification.PushDestination as ActivityHelper

/**
 * An invite to join a room again, with the invite id, the room id and when it expires.
 */
data class JoinInvite(
    val inviteId: String,
    val roomId: String,
    val expiresAt: Long,
) : ActivityHelper()
