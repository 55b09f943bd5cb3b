package tttplay

import app.tictactoe.TttState
import kotlinx.coroutines.flow.StateFlow

/**
 * A running tic-tac-toe match as the screen and the view model drive it: a local [app.tictactoe.GameSession]
 * (against the computer or at one device) or an online [app.tictactoe.GameRoomClient]. app/tictactoe names it
 * `Session`, `GameController`, `TicTacToeActions` and `TttActions` as well.
 */
interface TttMatch {
    val state: StateFlow<TttState>

    /** The player to move taps [cell] (0..8, row by row); ignored unless the cell is playable. */
    fun onCellSelected(cell: Int)

    /** Plays the next round with the seats' marks swapped; online games play one game and do nothing. */
    fun restartRound()

    /** Leaves the game before its end (online: tells the room), then closes. */
    fun leaveRoom()

    /** Stops the match (a pending computer move, the socket); idempotent. */
    fun close()
}
