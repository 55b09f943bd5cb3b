/*
 * Serializable, immutable leaderboard row; avatar is the only nullable field, and isMe flags the
 * row that belongs to the viewer.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val displayName: String,
    val avatar: String?,
    val level: Int,
    val xp: Int,
    val isMe: Boolean,
)
