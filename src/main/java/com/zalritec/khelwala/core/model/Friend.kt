/*
 * Serializable, Compose-stable record of a befriended user, its friendship status and when added.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class Friend(
    val id: String,
    val user: User,
    val status: FriendStatus,
    val addedAt: Long,
)
