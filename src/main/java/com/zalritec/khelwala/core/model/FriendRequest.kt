/*
 * Serializable friend request holding the full sending user but only the recipient's id, plus
 * status and creation time.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class FriendRequest(
    val id: String,
    val fromUser: User,
    val toUserId: String,
    val status: FriendRequestStatus,
    val createdAt: Long,
)
