/*
 * Holds one player's seat: identity, mark, computer or local flags, missed turns and connection
 * status.
 */
package app.tictactoe

import app.tictactoe2.Mark

data class TttSeat(
    val id: String,
    val name: String,
    val avatar: String?,
    val mark: Mark,
    val isComputer: Boolean = false,
    val isLocal: Boolean,
    val missedTurns: Int = 0,
    val connected: Boolean = true,
) {
    fun withConnected(value: Boolean): TttSeat = copy(connected = value)
}
