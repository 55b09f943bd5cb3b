/*
 * Runs the chess engine's best-move search on fixed FEN positions and checks each answer by
 * playing it on a ChessGame. The search helper wraps BestMoveSearch in runBlocking with that
 * block's scope and one shared Searcher, so each call blocks the test thread until a move is
 * chosen.
 */
package chess

import app.chess2.ChessGame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChessSearchTest {
    private val searcher = Searcher()

    private fun search(game: ChessGame, difficulty: Difficulty2) =
        runBlocking { BestMoveSearch(this, searcher, game, difficulty).search() }

    @Test
    fun searchFindsMateInOneAndAlwaysPlaysALegalMove() {
        // HARD has no randomness or noise, so it must find the back-rank mate.
        val mate = ChessGame("6k1/5ppp/8/8/8/8/8/R5K1 w - - 0 1")
        val best = search(mate, Difficulty2.HARD)
        mate.play(best.from, best.to, best.promotion)
        assertEquals(Reason(Outcome.WHITE_WINS, ReasonType.CHECKMATE), mate.result)

        // From a played-in position with a repetition history, EASY still answers legally.
        val game = ChessGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
        // The knight goes out and back once, so after the last move the position with black to
        // move has already occurred, which gives the search a repetition history.
        for (m in listOf("e2e4", "e7e5", "g1f3", "b8c6", "f3g1", "c6b8", "g1f3")) game.playMove(m)
        repeat(2) {
            val move = search(game, Difficulty2.EASY)
            assertTrue(move.toString(), move in game.legalMoves())
            game.play(move.from, move.to, move.promotion)
        }
    }
}
