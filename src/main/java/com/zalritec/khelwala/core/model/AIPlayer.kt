/*
 * Holds one player's data for an AI game: identity, seat index, color, four pawn values defaulting
 * to 0, an AI flag, and a state string.
 */
package com.zalritec.khelwala.core.model

data class AIPlayer(
    val userId: String,
    val displayName: String,
    val avatar: String,
    val playerIndex: Int,
    val color: String,
    val pawns: List<Int> = listOf(0, 0, 0, 0),
    val isAI: Boolean = false,
    val state: String = STATE_ACTIVE // ACTIVE, ELIMINATED, WINNER, LOSER
) {
    /**
     * The state field takes these string values, and a new player starts as ACTIVE.
     */
    companion object {
        const val STATE_ACTIVE = "ACTIVE"
        const val STATE_ELIMINATED = "ELIMINATED"
        const val STATE_WINNER = "WINNER"
        const val STATE_LOSER = "LOSER"
    }
}
