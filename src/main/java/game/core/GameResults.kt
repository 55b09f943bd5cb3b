/*
 * Bundles a game's outcome: a nullable winner, a placements list, and a tie flag.
 */
package game.core

data class GameResults(
    val winner: PlayerResult?,
    val placements: ArrayList<PlayerResult>,
    val isTie: Boolean
)
