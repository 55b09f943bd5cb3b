package com.zalritec.khelwala.core.network.api

/**
 * Invites a friend into a room. friendId is required; the game type, room and room password are
 * left out of the body when null.
 */
data class SendGameInviteRequest(
    val friendId: String,
    val gameType: String? = null,
    val roomId: String? = null,
    val password: String? = null
)
