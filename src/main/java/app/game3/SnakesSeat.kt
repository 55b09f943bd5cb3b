/*
 * Holds one player seat's identity, display data, control flags and missed-turn count.
 */
package app.game3

data class SnakesSeat(
    val id: String,
    val name: String,
    val avatar: String?,
    val isComputer: Boolean = false,
    val isLocal: Boolean = false,
    val missedTurns: Int = 0,
    val active: Boolean = true,
)
