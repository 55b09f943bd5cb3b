/*
 * Display data for one seat: identity, avatar, colour, and the bot and local flags.
 */
package app.chess

import chess.Player

data class ChessSeat(
    val id: String,
    val name: String,
    val avatar: String?,
    val side: Player,
    val isComputer: Boolean = false,
    val isLocal: Boolean = false,
)
