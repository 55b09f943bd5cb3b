/*
 * Serializable invite from one user to another, with a status, an expiry time and a creation time;
 * the room, code, mode and type fields are plain optional strings defaulting to null.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class GameInvite(
    val id:          String,
    val fromUser:    User,
    val toUserId:    String,
    val roomId:      String? = null,
    val roomCode:    String? = null,
    val gameMode:    String? = null,
    val gameType:    String? = null,
    val status:      InviteStatus,
    val expiresAt:   Long,
    val createdAt:   Long
)
