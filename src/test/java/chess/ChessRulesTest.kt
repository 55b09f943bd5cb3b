/*
 * Exercises the chess engine through two layers: Board with FenParser for raw move generation, and
 * ChessGame for legal moves, SAN, results and undo. Moves are written as UCI-style strings built
 * from 0..63 square indices, where the low three bits give the file and the rest give the rank.
 * The perft counts cover generation broadly, and the other tests pin down single rules. The final
 * test also checks that the incrementally kept hash matches a hash computed afresh.
 */
package chess

import app.chess2.ChessGame
import com.zalritec.khelwala.core.game.chess.ChessException
import fen.FenParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import square.SquareNotation

class ChessRulesTest {
    private fun sq(name: String) = SquareNotation.parse(name)

    /**
     * Builds from-square, to-square and promotion symbol for each legal move, so e7 to e8 as a
     * queen reads e7e8q; a set makes the checks independent of order.
     */
    private fun ChessGame.uci() = legalMoves().map {
        "${squareName(it.from)}${squareName(it.to)}${it.promotion?.symbol ?: ""}"
    }.toSet()

    /**
     * The file is the low three bits and the rank the bits above them: for example, 12 gives 'a'+4
     * and '1'+1, which is "e2".
     */
    private fun squareName(s: Int) = "" + ('a' + (s and 7)) + ('1' + (s shr 3))

    /**
     * Counts leaf positions to the given depth by making and unmaking every generated move on one
     * shared board.
     */
    private fun perft(board: Board, depth: Int): Long {
        // Each call gets its own buffer, because the recursive call would overwrite a shared one
        // while this level is still looping over it.
        val moves = IntArray(256)
        val count = board.generateMoves(moves, false)
        var nodes = 0L
        for (i in 0 until count) {
            val move = moves[i]
            // A move that makeMove rejects is skipped without unmakeMove, so the board must
            // already be unchanged when it returns false.
            if (!board.makeMove(move)) continue
            nodes += if (depth == 1) 1 else perft(board, depth - 1)
            board.unmakeMove(move)
        }
        return nodes
    }

    // Node counts of the usual perft positions cover the attack tables, castling rights, en
    // passant, promotions and pins at once.
    @Test
    fun perftCountsMatchKnownValues() {
        val cases = listOf(
            "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1" to listOf(20L, 400L, 8902L),
            "r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1" to listOf(48L, 2039L, 97862L),
            "8/2p5/3p4/KP5r/1R3p1k/8/4P1P1/8 w - - 0 1" to listOf(14L, 191L, 2812L, 43238L),
            "r3k2r/Pppp1ppp/1b3nbN/nP6/BBP1P3/q4N2/Pp1P2PP/R2Q1RK1 w kq - 0 1" to listOf(6L, 264L, 9467L),
            "rnbq1k1r/pp1Pbppp/2p5/8/2B5/8/PPP1NnPP/RNBQK2R w KQ - 1 8" to listOf(44L, 1486L, 62379L),
        )
        for ((fen, counts) in cases) {
            val board = FenParser.parse(fen)
            for ((i, expected) in counts.withIndex()) {
                assertEquals("$fen depth ${i + 1}", expected, perft(board, i + 1))
            }
            // After all depths, the board must print its starting FEN again, which shows that make
            // and unmake restore every field.
            assertEquals(fen, board.toFen())
        }
    }

    @Test
    fun castlingNeedsSafeKingPathAndRights() {
        // Both sides free: both castles offered, and the rook follows the king.
        val free = ChessGame("r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1")
        assertTrue(free.uci().containsAll(listOf("e1g1", "e1c1")))
        assertEquals("O-O", free.playMove("e1g1").san)
        assertEquals(PieceType.ROOK, free.pieceAt(sq("f1"))?.type)
        assertNull(free.pieceAt(sq("h1")))

        // In check: no castling.
        assertFalse(ChessGame("r3k2r/8/8/8/4r3/8/8/R3K2R w KQkq - 0 1").uci().any { it == "e1g1" || it == "e1c1" })
        // f1 attacked: no kingside; d1 attacked: no queenside; only b1 attacked: queenside allowed.
        val through = ChessGame("r3k2r/8/8/8/8/8/5r2/R3K2R w KQkq - 0 1").uci()
        assertFalse("e1g1" in through)
        // Here the rook on d2 covers d1 and the right is KQk; in the next position only b1 is
        // covered, and the king never crosses b1.
        val queenside = ChessGame("1r2k2r/8/8/8/8/8/3r4/R3K2R w KQk - 0 1").uci()
        assertFalse("e1c1" in queenside)
        assertTrue("e1c1" in ChessGame("1r2k2r/8/8/8/8/8/8/R3K2R w KQk - 0 1").uci())

        // A rook moving away, or captured at home, takes its right with it.
        val game = ChessGame("r3k2r/8/8/8/8/8/1B6/R3K2R w KQkq - 0 1")
        // The bishop takes the h8 rook, so black's kingside right goes although that rook never
        // moved.
        game.playMove("b2h8")
        assertEquals("KQq", game.board.toFen().split(' ')[2])
        assertFalse("e8g8" in game.uci())
        assertTrue("e8c8" in game.uci())
        game.playMove("a8a7")
        assertEquals("KQ", game.board.toFen().split(' ')[2])
    }

    @Test
    fun enPassantOnlyRightAfterTheDoublePushAndNotIntoCheck() {
        // Black's double push from d7 sets d6 as the en passant square, as the FEN shows.
        val ep = ChessGame("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1")
        ep.playMove("d7d5")
        assertTrue(ep.board.toFen().contains(" d6 "))
        val capture = ep.legalMoves().single { it.isEnPassant }
        assertEquals(sq("d6"), capture.to)
        assertEquals("exd6", ep.playMove("e5d6").san)
        assertNull(ep.pieceAt(sq("d5")))

        // Declined once, the right is gone.
        val late = ChessGame("4k3/3p4/8/4P3/8/8/8/4K3 b - - 0 1")
        late.playMove("d7d5")
        late.playMove("e1d1")
        late.playMove("e8d8")
        assertFalse(late.legalMoves().any { it.isEnPassant })

        // Taking en passant would open the rank to the king: illegal.
        val pinned = ChessGame("8/8/8/K2pP2r/8/8/8/7k w - d6 0 1")
        assertFalse(pinned.legalMoves().any { it.isEnPassant })
    }

    @Test
    fun promotionDefaultsToQueenAndAllowsUnderpromotion() {
        val game = ChessGame("7k/4P3/8/8/8/8/8/K7 w - - 0 1")
        assertEquals(setOf("e7e8q", "e7e8r", "e7e8b", "e7e8n"), game.uci().filter { it.startsWith("e7") }.toSet())
        assertTrue(game.isPromotion(sq("e7"), sq("e8")))
        // A null promotion is played as a queen; it gives check along the eighth rank to the h8
        // king.
        game.play(sq("e7"), sq("e8"), null)
        assertEquals(Piece(PieceType.QUEEN, Player2.WHITE), game.pieceAt(sq("e8")))
        assertEquals("e8=Q+", game.history.last().san)

        game.undo()
        assertEquals(Piece(PieceType.PAWN, Player2.WHITE), game.pieceAt(sq("e7")))
        game.play(sq("e7"), sq("e8"), PieceType.KNIGHT)
        assertEquals(PieceType.KNIGHT, game.pieceAt(sq("e8"))?.type)

        // A knight on e8 cannot reach e7, and it is black's move anyway, so the move is refused.
        assertThrows(ChessException::class.java) { game.playMove("e8e7") }
    }

    @Test
    fun checkmateAndStalemateEndTheGame() {
        val mate = ChessGame("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1")
        // Fool's mate: two weakening white pawn moves let the queen mate on h4.
        for (m in listOf("f2f3", "e7e5", "g2g4")) mate.playMove(m)
        assertNull(mate.result)
        assertEquals("Qh4#", mate.playMove("d8h4").san)
        assertEquals(Reason(Outcome.BLACK_WINS, ReasonType.CHECKMATE), mate.result)
        assertTrue(mate.legalMoves().isEmpty())
        assertThrows(ChessException::class.java) { mate.playMove("a2a3") }
        mate.undo()
        // Undoing the mating move clears the result again.
        assertNull(mate.result)

        val check = ChessGame("4k3/8/8/8/8/8/8/R3K3 w - - 0 1")
        assertEquals("Ra8+", check.playMove("a1a8").san)
        assertTrue(check.board.isInCheck())
        // The low three bits of a square value are read as the piece type, so every legal reply
        // must be a king move.
        assertTrue(check.legalMoves().all { check.board.squares[it.from] and 7 == KING })

        val stale = ChessGame("7k/8/6Q1/8/8/8/8/K7 w - - 0 1")
        // The queen on f7 covers g8, g7 and h7 while h8 is not in check, so black has no move.
        stale.playMove("g6f7")
        assertEquals(Reason(Outcome.DRAW, ReasonType.STALEMATE), stale.result)
    }

    @Test
    fun drawRulesFiftyMovesRepetitionAndMaterial() {
        val fifty = ChessGame("4k3/8/8/8/8/8/8/R3K3 w - - 98 80")
        // The halfmove clock goes from 98 to 99 with no draw; the black reply makes it 100, which
        // draws.
        fifty.playMove("a1a2")
        assertNull(fifty.result)
        fifty.playMove("e8e7")
        assertEquals(Reason(Outcome.DRAW, ReasonType.FIFTY_MOVE_RULE), fifty.result)

        val repeat = ChessGame("4k1n1/8/8/8/8/8/8/4K1N1 w - - 0 1")
        val shuffle = listOf("g1f3", "g8f6", "f3g1", "f6g8")
        // The start position has been seen once at the start and once after the fourth move; the
        // eighth move makes it three.
        for (m in shuffle + shuffle.take(3)) repeat.playMove(m)
        assertNull(repeat.result)
        repeat.playMove("f6g8")
        assertEquals(Reason(Outcome.DRAW, ReasonType.THREEFOLD_REPETITION), repeat.result)

        val bare = ChessGame("4k3/8/8/8/8/8/3r4/3BK3 w - - 0 1")
        assertNull(bare.result)
        // Taking the rook leaves king and bishop against a lone king.
        bare.playMove("e1d2")
        assertEquals(Reason(Outcome.DRAW, ReasonType.INSUFFICIENT_MATERIAL), bare.result)
        // Bishops on squares of one color cannot mate; on both colors they can.
        assertTrue(FenParser.parse("4k3/8/8/8/8/8/8/3bKB2 w - - 0 1").isInsufficientMaterial())
        assertFalse(FenParser.parse("4k3/8/8/8/8/8/8/2b1KB2 w - - 0 1").isInsufficientMaterial())
        assertFalse(FenParser.parse("4k3/8/8/8/8/8/8/3NKB2 w - - 0 1").isInsufficientMaterial())
    }

    // The hash kept up move by move must equal the one the FEN parser computes from scratch, or
    // the search's repetition and table lookups go wrong.
    @Test
    fun incrementalHashMatchesParsedPosition() {
        val game = ChessGame("r3k2r/p1ppqpb1/bn2pnp1/3PN3/1p2P3/2N2Q1p/PPPBBPPP/R3K2R w KQkq - 0 1")
        // These moves cover both castlings, a double push, the en passant reply b4a3, and
        // captures.
        for (m in listOf("e1g1", "e8c8", "a2a4", "b4a3", "e5f7", "h3g2", "g1g2")) {
            game.playMove(m)
            assertEquals(m, FenParser.parse(game.board.toFen()).hash, game.board.hash)
            assertEquals(m, game.board.hash, game.board().hash)
        }
        while (game.history.isNotEmpty()) game.undo()
        // Undoing back to the start must bring the hash back to the value obtained by parsing
        // game.key.
        assertEquals(FenParser.parse(game.key).hash, game.board.hash)
    }
}
