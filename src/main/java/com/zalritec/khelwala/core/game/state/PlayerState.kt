/*
 * Immutable per-player record whose defaults start a player with score 0, three hearts, connected,
 * not ready, not eliminated, no finish position and not AI.
 */
package com.zalritec.khelwala.core.game.state

data class PlayerState(
    val id: String,
    val name: String,
    val avatar: String?,
    val position: Int,
    val color: PlayerColor,
    val score: Int = 0,
    val heartsRemaining: Int = 3,
    val isConnected: Boolean = true,
    val isReady: Boolean = false,
    val isEliminated: Boolean = false,
    val finishPosition: Int? = null,
    val isAI: Boolean = false
)
