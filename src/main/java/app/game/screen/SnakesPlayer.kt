/*
 * Immutable record of one player: id, name, board position, and bot and active flags.
 */
package app.game.screen

data class SnakesPlayer(
    val id: String,
    val name: String,
    val position: Int,
    val bot: Boolean,
    val active: Boolean,
)
