package app.tictactoe

import app.chess.GameMode2
import app.chess.GamePhase2
import tttplay.TttMatch

/** The session, under the names its callers give it. */
typealias Session = TttMatch
typealias GameController = TttMatch
typealias TicTacToeActions = TttMatch
typealias TttActions = TttMatch

/** The online client, as the ping and reconnect loops name it. */
typealias GameSocketClient = GameRoomClient

/** How a game is played (against the computer, at one device, online): the games' one mode enum. */
typealias FriendItem = GameMode2
typealias GameMode = GameMode2
typealias MatchRoom = GameMode2

/** Where a game stands; online games connect and wait for the opponent first. */
typealias GameStatus = GamePhase2

/** What the notice pill tells: a refused cell, the opponent offline, a missed turn or gone, a cancelled match, a reconnect. */
enum class GameEndReason { CELL_TAKEN, OPPONENT_OFFLINE, MISSED_TURN, OPPONENT_LEFT, MATCH_CANCELLED, RECONNECTING }

/** Closes the match, then goes on with [callback] (say, leaving the game); the results card's and error card's exits. */
class CreateRoomIntent(
    private val target: TttMatch,
    private val callback: () -> Unit,
    private val kind: Int,
) : () -> Unit {
    /** Every kind closes before the callback. */
    override fun invoke() {
        target.close()
        callback()
    }
}
