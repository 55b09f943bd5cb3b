/*
 * Checks the pure tic-tac-toe rules by folding cell sequences through TicTacToeGame.play from an
 * empty game, with X moving first. It then asks BoardRules to judge the resulting board, covering
 * wins, draws and each refused move.
 */
package app.tictactoe2

import com.zalritec.khelwala.feature.games.tictactoe.engine.IllegalMoveException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicTacToeRulesTest {
    /**
     * Each play returns the next game, so the fold threads the sequence from the empty start; an
     * illegal cell throws out of the whole fold.
     */
    private fun play(vararg cells: Int): TicTacToeGame = cells.fold(TicTacToeGame()) { g, c -> g.play(c) }

    @Test
    fun winsEndTheGameWithTheWinnersLineAndTurn() {
        // X: 0 4 8 diagonal, O: 1 2.
        val diagonal = play(0, 1, 4, 2, 8)
        assertEquals(WinResult(Mark.X, listOf(0, 4, 8)), BoardRules.evaluate(diagonal.board))
        // A winning move does not pass the turn, so turn still names the mover.
        assertEquals(Mark.X, diagonal.turn)
        assertEquals(8, diagonal.lastCell)

        // O wins the middle column; X moved first, so the turn stays with O.
        val column = play(0, 1, 2, 4, 6, 7)
        assertEquals(WinResult(Mark.O, listOf(1, 4, 7)), BoardRules.evaluate(column.board))
        assertEquals(Mark.O, column.turn)

        // A line made by the ninth mark is a win, not a draw.
        assertEquals(WinResult(Mark.X, listOf(0, 4, 8)), BoardRules.evaluate(play(0, 1, 2, 3, 4, 5, 7, 6, 8).board))
    }

    @Test
    fun fullBoardWithoutALineIsADraw() {
        // After these moves X holds 0, 2, 3 and 7 and O holds 1, 4, 5 and 6, leaving only cell 8;
        // X on 8 completes no line.
        val eight = play(0, 1, 2, 4, 3, 5, 7, 6)
        assertSame(InProgress, BoardRules.evaluate(eight.board))
        assertEquals(listOf(8), BoardRules.availableCells(eight.board))
        assertSame(Draw, BoardRules.evaluate(eight.play(8).board))
    }

    @Test
    fun illegalMovesThrowAndLeaveTheGameUnchanged() {
        val game = play(4)
        val taken = assertThrows(IllegalMoveException::class.java) { game.play(4) }
        assertEquals("cell is taken", taken.message)
        assertEquals("cell must be 0-8", assertThrows(IllegalMoveException::class.java) { game.play(9) }.message)
        assertEquals("cell must be 0-8", assertThrows(IllegalMoveException::class.java) { game.play(-1) }.message)
        // The refused moves left the game as it was: O is still to move, and there is one mark on
        // the board.
        assertEquals(Mark.O, game.turn)
        assertEquals(1, game.board.count { it != null })

        // Once won, every cell is refused, even one out of range.
        val won = play(0, 3, 1, 4, 2)
        // The game-over check comes before the range check, so cell 42 gets the same message.
        assertEquals("game is over", assertThrows(IllegalMoveException::class.java) { won.play(8) }.message)
        assertEquals("game is over", assertThrows(IllegalMoveException::class.java) { won.play(42) }.message)
    }
}
