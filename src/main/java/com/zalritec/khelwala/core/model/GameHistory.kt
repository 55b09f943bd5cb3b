/*
 * Immutable, serializable record of one finished game: its room, mode, players, optional winner,
 * result and the time it was played.
 */
package com.zalritec.khelwala.core.model

import androidx.compose.runtime.Immutable
import kotlinx.serialization.Serializable

@Immutable
@Serializable
data class GameHistory(
    val id:       String,
    val roomId:   String,
    val mode:     GameMode,
    val players:  List<Player>,
    val winnerId: String?,
    val result:   GameResult,
    val playedAt: Long
)
