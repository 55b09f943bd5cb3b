/*
 * One player's final standing: identity, placement and score in a game.
 */
package game.core

data class PlayerResult(val userId: String, val displayName: String, val placement: Int, val score: Int)
