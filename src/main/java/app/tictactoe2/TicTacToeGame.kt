/*
 * Keeps an immutable tic-tac-toe state; play checks a move, places the current mark and returns a
 * new copy, leaving the receiver untouched.
 */
package app.tictactoe2

import com.zalritec.khelwala.feature.games.tictactoe.engine.IllegalMoveException

data class TicTacToeGame(
    val board: List<Mark?> = List(9) { null },
    val turn: Mark = Mark.X,
    val lastCell: Int = -1,
) {
    fun play(cell: Int): TicTacToeGame {
        // The checks run in this order, so a move on a finished game reports "game is over" even
        // when the cell is also invalid.
        if (BoardRules.evaluate(board) !is InProgress) throw IllegalMoveException("game is over")
        if (cell !in 0..8) throw IllegalMoveException("cell must be 0-8")
        if (board[cell] != null) throw IllegalMoveException("cell is taken")

        // A fresh mutable list is built so the previous state's board stays unchanged.
        val newBoard = board.toMutableList()
        newBoard[cell] = turn
        // Turn only advances while the game continues, so a finished game keeps the last mover's turn.
        val nextTurn = if (BoardRules.evaluate(newBoard) !is InProgress) {
            turn
        } else {
            if (turn == Mark.X) Mark.O else Mark.X
        }
        // lastCell holds -1 until the first move.
        return copy(board = newBoard, turn = nextTurn, lastCell = cell)
    }

    override fun toString(): String {
        return "TttGame(board=$board, turn=$turn, lastCell=$lastCell)"
    }
}
