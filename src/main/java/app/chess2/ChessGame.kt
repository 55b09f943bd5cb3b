/*
 * Wraps a Board parsed from FEN in a game that accepts moves as square indexes or UCI text,
 * records each with algebraic notation and the resulting FEN, and tracks the outcome. Squares are
 * indexes 0-63 with file = index and 7 and rank = index shr 3, so e2 is 12. playMove is the one
 * path that advances the board: it matches input against the board's encoded legal moves, builds
 * notation, makes the move and appends to undoMoves, positions and history together, which undo
 * pops in step. After each play or undo the result is recomputed, and a non-null result blocks
 * further moves.
 */
package app.chess2

import chess.Board
import chess.Move
import chess.Outcome
import chess.Piece
import chess.PieceType
import chess.Player2
import chess.PlayedMove
import chess.Reason
import chess.ReasonType
import com.zalritec.khelwala.core.game.chess.ChessException
import fen.FenParser
import square.SquareNotation

class ChessGame
{
    /** The starting FEN. */
    @JvmField
    val key: String
    @JvmField
    val board: Board
    @JvmField
    val history: ArrayList<PlayedMove>
    // Encoded ints of the moves made, in order; undo unmakes them from the end.
    @JvmField
    val undoMoves: ArrayList<Int>
    // One position key per position reached, including the start, so it holds one more entry than
    // undoMoves; used for threefold repetition.
    @JvmField
    val positions: ArrayList<String>

    // Null while play continues; otherwise the reason the game ended.
    @JvmField
    var result: Reason?

    constructor(fen: String) {
        key = fen
        board = FenParser.parse(fen)
        history = ArrayList<PlayedMove>()
        undoMoves = ArrayList<Int>()
        positions = ArrayList<String>()
        // Records the starting position so repetition counts include it.
        positions.add(board.positionKey())
        // A FEN that is already mate or drawn yields a finished game at once.
        result = evaluateOutcome()
    }

    // Checks run in order, so mate or stalemate wins over any draw rule that also holds.
    fun evaluateOutcome(): Reason? {
        if (!board.hasLegalMove()) {
            return if (board.isInCheck()) {
                Reason(
                    side().opposite().let {
                        if (it == Player2.WHITE) Outcome.WHITE_WINS
                        else Outcome.BLACK_WINS
                    },
                    ReasonType.CHECKMATE
                )
            } else Reason(Outcome.DRAW, ReasonType.STALEMATE)
        }
        if (board.isInsufficientMaterial())
            return Reason(Outcome.DRAW, ReasonType.INSUFFICIENT_MATERIAL)
        // 100 half-moves without a reset is fifty moves by each side.
        if (board.halfMoveClock >= 100)
            return Reason(Outcome.DRAW, ReasonType.FIFTY_MOVE_RULE)
        val current = positions.lastOrNull()
        // Counts every occurrence of the latest key in the whole list, the start included.
        if (positions.count { it == current } >= 3)
            return Reason(Outcome.DRAW, ReasonType.THREEFOLD_REPETITION)
        return null
    }


    fun side(): Player2 {
        return if (board.sideToMove == 0) Player2.WHITE else Player2.BLACK
    }

    fun isGameOver(): Boolean {
        return result != null
    }


    fun legalMoves(): List<Move> {
        // Empty once the game is over, even if the board still has moves.
        return if (isGameOver()) emptyList() else board.legalMoves().map { decodeMove(it) }
    }

    fun movesFrom(sq: Int): ArrayList<Move> {
        return legalMoves().filterTo(ArrayList()) { it.from == sq }
    }

    fun isPromotion(from: Int, to: Int): Boolean {
        // True only if a legal move from this square to that square carries a promotion piece.
        return movesFrom(from).any { it.to == to && it.promotion != null }
    }

    fun pieceAt(sq: Int): Piece? {
        // Low three bits give the piece type and bit 3 the colour: code 9 is type 1, black.
        val code = board.squares[sq]
        if (code == 0) return null
        val piece = PieceType.entries
            .firstOrNull { it.code == code and 7 }!!
        val color = if ((code shr 3) == 0) Player2.WHITE else Player2.BLACK
        return Piece(piece, color)
    }


    fun play(from: Int, to: Int, promotion: PieceType?) {
        // A promotion square with no piece given promotes to a queen; a piece given for a
        // non-promotion move is dropped.
        val promo = if (isPromotion(from, to))  promotion ?: PieceType.QUEEN else null
        // From 12, the file is 4 and the rank is 1, which gives "e2".
        val fromSquare = "" + ('a' + (from and 7)) + ('1' + (from shr 3))
        val toSquare = "" + ('a' + (to and 7)) + ('1' + (to shr 3))
        val promoStr = if (promo == null) "" else promo.symbol.toString()
        playMove(fromSquare + toSquare + promoStr)
    }

    fun playMove(uci: String): PlayedMove {
        if (isGameOver())
            throw ChessException("game is over")

        val legalMoves = board.legalMoves()
        val lower = uci.trim().lowercase()
        // Input must be 4 or 5 characters; bad squares or a bad length give null and the
        // illegal-move exception.
        val move = lower
            .takeIf { it.length in 4..5 }
            ?.let { input ->
                val f = SquareNotation.parse(input.substring(0, 2))
                val t = SquareNotation.parse(input.substring(2, 4))
                if (f < 0 || t < 0) return@let null
                // Only n, b, r and q map to codes 2-5; any other fifth character leaves promoCode
                // null, which matches no move. Without one, promoCode 0 matches only
                // non-promotions, so "e7e8" alone is rejected.
                val promoCode =
                    if (input.length == 5)
                        " pnbrqk".indexOf(input[4]).let { idx ->
                            if (idx !in 2..5) return@let null
                            idx
                        }
                    else 0

                // The encoded move must agree on from, to and promotion bits.
                legalMoves.firstOrNull {
                    (it and 0x3f) == f &&
                            ((it shr 6) and 0x3f) == t &&
                            ((it shr 12) and 7) == promoCode
                }
            }
            ?: throw ChessException("illegal move '$uci'")

        val legal = board.legalMoves()
        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        val flag = (move shr 15) and 7
        val pieces = board.squares
        val moved = pieces[from] and 7

        val text = StringBuilder()
        // Notation is built before the move is made, because capture and disambiguation tests read
        // the pre-move board.
        when {
            flag == 2 ->
                text.append("O-O")

            flag == 3 ->
                text.append("O-O-O")

            moved == 1 -> {
                if (board.pieceAt(move) != 0)
                    // A pawn capture is prefixed with the file it leaves, e.g. "exd5".
                    text.append(('a' + (move and 7)))
                    .append('x')
                text.append("" + ('a' + (to and 7)) + ('1' + (to shr 3)))
                val promo = (move shr 12) and 7
                if (promo != 0)
                    text.append('=')
                    .append(" PNBRQK"[promo])
            }

            else -> {
                text.append(" PNBRQK"[moved])
                val peers = mutableListOf<Int>()

                // Peers are other legal moves to the same target by the same piece type from a
                // different square.
                for (alt in legal) {
                    if (alt != move) {
                        val altTo = (alt shr 6) and 0x3f
                        if (altTo == to) {
                            val altFrom = alt and 0x3f
                            if (altFrom != from && (pieces[altFrom] and 7) == moved)
                                peers.add(alt)
                        }
                    }
                }

                // disambiguate by file, then rank, then both
                if (peers.isNotEmpty()) {
                    val sameFile = peers.any {
                        (it and 7) == (move and 7)
                    }
                    val sameRank = peers.any {
                        ((it and 0x3f) shr 3) == (from shr 3)
                    }

                    when {
                        // Knights on b1 and f1 that both reach d2 do not share a file, so this
                        // gives "Nbd2".
                        !sameFile -> text.append(('a' + (move and 7)))
                        !sameRank -> text.append('1' + (from shr 3))
                        else -> text.append("" + ('a' + (move and 7)) + ('1' + (from shr 3)))
                    }
                }

                if (pieces[to] != 0) text.append('x')
                text.append("" + ('a' + (to and 7)) + ('1' + (to shr 3)))
            }
        }

        // The move is made and unmade on the live board only to test for check, adding '#' when
        // the opponent then has no legal move.
        if (board.makeMove(move)) {
            if (board.isInCheck())
                text.append(if (board.hasLegalMove()) '+' else '#')
            board.unmakeMove(move)
        }

        val notation = text.toString()
        // Decoded before the move is made, since isCapture reads the board as it stands.
        val decoded = decodeMove(move)
        val accepted = board.makeMove(move)
        // check throws IllegalStateException if the board refuses a move it listed as legal.
        check(accepted) { "legal move rejected" }
        undoMoves.add(move)
        positions.add(board.positionKey())
        val played = PlayedMove(decoded, notation, board.toFen())
        history.add(played)
        result = evaluateOutcome()
        return played
    }

    // independent copy of the current position
    fun board(): Board {
        // Array contents are copied rather than shared, so the copy can be changed without
        // touching the game board.
        val copy = Board()
        board.squares.copyInto(copy.squares)
        copy.sideToMove = board.sideToMove
        copy.castlingRights = board.castlingRights
        copy.enPassantSquare = board.enPassantSquare
        copy.halfMoveClock = board.halfMoveClock
        copy.fullMoveNumber = board.fullMoveNumber
        copy.hash = board.hash
        board.kingSquares.copyInto(copy.kingSquares)
        return copy
    }

    // bits 0-5 from, 6-11 to, 12-14 promotion, 15-17 move kind
    fun decodeMove(move: Int): Move {
        // Kinds 2 and 3 are the two castlings and kind 4 is en passant; promotion is the PieceType
        // whose code equals bits 12-14, else null.
        val kind = (move shr 15) and 7
        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        val promoCode = (move shr 12) and 7
        val promo = PieceType.entries
            .firstOrNull { it.code == promoCode }
        return Move(
            from = from,
            to = to,
            promotion = promo,
            isCapture = board.pieceAt(move) != 0,
            isEnPassant = kind == 4,
            isCastle = kind == 2 || kind == 3,
            encoded = move
        )
    }


    fun undo() {
        if (undoMoves.isEmpty()) return
        // Does nothing with no moves made, so the initial entry in positions is never removed.
        val move = undoMoves.removeAt(undoMoves.lastIndex)
        board.unmakeMove(move)
        history.removeAt(history.lastIndex)
        positions.removeAt(positions.lastIndex)
        // Recomputing clears a finished result, so play can resume after undoing a mating move.
        result = evaluateOutcome()
    }
}
