package com.zalritec.khelwala.core.game.state

/**
 * Matches pawns that belong to a specific player by their physical board position.
 */
internal class PawnAtPlayerPosition(private val player: PlayerState) : (PawnState) -> Boolean {
    /**
     * This compares seat positions, not player ids, so any pawn at the player's seat matches.
     */
    override fun invoke(pawn: PawnState): Boolean = pawn.playerPosition == player.position
}
