/*
 * Serializable, Compose-stable record of one game room: its mode, status, players, turn timing and
 * timestamps, with checks for full seats and for whether play has started or ended.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Stable
import kotlinx.serialization.Serializable

@Stable
@Serializable
data class GameRoom(
    val id: String,
    val mode: GameMode,
    val status: RoomStatus,
    val players: List<Player>,
    val currentTurn: String? = null,
    val turnStartTime: Long? = null,
    val turnDuration: Int = 30,
    val createdAt: Long,
    val startedAt: Long? = null,
    val endedAt: Long? = null,
    val roomCode: String? = null,
    // Which game this room is being played as. Defaults to Ludo.
    val gameType: String = "ludo",
) {
    fun isFull(): Boolean {
        // Uses >= so a room holding more players than the mode's playerCount still counts as full.
        return players.size >= mode.playerCount
    }

    fun isStarted(): Boolean {
        return status == RoomStatus.IN_PROGRESS
    }

    fun isEnded(): Boolean {
        return status == RoomStatus.COMPLETED || status == RoomStatus.CANCELLED
    }
}
