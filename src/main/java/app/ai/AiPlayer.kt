package app.ai

import app.tictactoe2.BoardRules
import app.tictactoe2.Draw
import app.tictactoe2.InProgress
import app.tictactoe2.Mark
import app.tictactoe2.TicTacToeGame
import app.tictactoe2.WinResult
import com.zalritec.khelwala.core.model.Difficulty
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * The computer's tic-tac-toe player: [difficulty] decides how often the session takes a best move
 * ([candidateMoves]) rather than any empty cell, with [random] choosing among equals.
 */
class AiPlayer(val difficulty: Difficulty, val random: Random = Random.Default) {
    companion object {
        /** Best value of a position for the side to move, by board (the marks on it fix whose turn it is). */
        private val best = ConcurrentHashMap<List<Mark?>, Int>()

        /**
         * The cells that are best for the side to move by minimax: a win counts more the sooner it comes and a
         * loss less the later it comes, so a winning cell is taken at once and an open line of the opponent's
         * is blocked. Empty once the game is over.
         */
        fun candidateMoves(game: TicTacToeGame): List<Int> {
            if (BoardRules.evaluate(game.board) != InProgress) return emptyList()
            val cells = BoardRules.availableCells(game.board)
            val values = cells.map { value(game, it) }
            val top = values.max()
            return cells.filterIndexed { i, _ -> values[i] == top }
        }

        /** A cell that completes a line of [mark] on the board, or null. */
        fun winningMove(game: TicTacToeGame, mark: Mark): Int? = BoardRules.winningLines.firstNotNullOfOrNull { line ->
            val empty = line.filter { game.board[it] == null }
            empty.singleOrNull()?.takeIf { line.count { game.board[it] == mark } == 2 }
        }

        /** What playing [cell] is worth to the side to move: 10 less the marks on the board for a win, 0 for a draw. */
        private fun value(game: TicTacToeGame, cell: Int): Int {
            val next = game.play(cell)
            return when (BoardRules.evaluate(next.board)) {
                is WinResult -> 10 - next.board.count { it != null }
                Draw -> 0
                else -> -best.getOrPut(next.board) { BoardRules.availableCells(next.board).maxOf { value(next, it) } }
            }
        }
    }
}
