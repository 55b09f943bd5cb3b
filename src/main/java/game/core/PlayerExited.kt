/*
 * GameEvent for a player leaving, with a nullable nextTurn and a gameEnded flag.
 */
package game.core

data class PlayerExited(
    val playerIndex: Int, val userId: String, val displayName: String,
    val state: String,
    val gameEnded: Boolean, val nextTurn: Int?
) : GameEvent()
