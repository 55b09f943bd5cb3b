/*
 * Holds a chess position as a 64-square array of packed piece codes, plus side to move, castling
 * rights, en passant square, move clocks and a Zobrist hash that is updated incrementally.
 * generateMoves produces pseudo-legal packed moves. makeMove applies one and saves the prior state
 * in history arrays indexed by ply; if the mover's king is left attacked, it undoes itself and
 * returns false, so legality is found by trying moves. unmakeMove must receive moves in reverse
 * order of successful makeMove calls. legalMoves, hasLegalMove and toFen all use this
 * make-and-undo cycle and restore the board afterwards.
 */
package chess

// Pieces are (color shl 3) or type, with types 1 pawn, 2 knight, 3 bishop, 4 rook, 5 queen, 6 king.
// Moves pack from (bits 0-5), to (bits 6-11), promotion type (bits 12-14) and flag (bits 15-17):
// 1 double pawn push, 2 kingside castle, 3 queenside castle, 4 en passant.
class Board {
    /**
     * Each pawn move onto the last rank expands into one move per entry here, in this order, so
     * every promotion yields four moves.
     */
    companion object {
        // Queen, knight, rook, bishop
        val promotionPieces = intArrayOf(5, 2, 4, 3)
    }

    /**
     * Indexed rank*8+file, so a1 is 0, h1 is 7 and a8 is 56; 0 marks an empty square, and toFen
     * writes color 0 in uppercase.
     */
    val squares = IntArray(64)
    /**
     * Holds the king square for each side and is changed only by makeMove and unmakeMove; check
     * tests read it instead of scanning squares, so it must match squares whenever a position is
     * set up.
     */
    val kingSquares = IntArray(2)

    var sideToMove = 0
    /**
     * Bits 1 and 2 are side 0's kingside and queenside rights and 4 and 8 are side 1's, which
     * toFen writes as K, Q, k, q.
     */
    var castlingRights = 0
    /**
     * -1 means none; otherwise it is the square skipped by the last double pawn push.
     */
    var enPassantSquare = -1
    var halfMoveClock = 0
    var fullMoveNumber = 1
    /**
     * Kept only through XOR updates in makeMove and never recomputed here, so it stays consistent
     * only if it matched the position when the position was set up.
     */
    var hash = 0L
    /**
     * Counts moves made and not undone; it is the index makeMove writes to and unmakeMove reads
     * back from.
     */
    var ply = 0

    /**
     * Each history array stores, at index ply, the value from before that move; growHistory
     * doubles all of them together.
     */
    var capturedPieces = IntArray(256)
    var castlingHistory = IntArray(256)
    var enPassantHistory = IntArray(256)
    var halfMoveHistory = IntArray(256)
    var hashHistory = LongArray(256)

    /**
     * Gives the piece that a move captures, read before the move is made because it relies on
     * sideToMove; for a non-capture it returns 0 from the empty target square.
     */
    fun pieceAt(move: Int): Int {
        // An en passant capture takes the opponent pawn, which is not on the target square
        return if (((move shr 15) and 7) == 4) {
            ((sideToMove xor 1) shl 3) or 1
        } else {
            squares[(move shr 6) and 0x3f]
        }
    }

    /**
     * Fills out from index 0 with pseudo-legal moves for sideToMove and returns the count. King
     * safety is checked only for the squares a castling king crosses, so callers filter moves
     * through makeMove. With capturesOnly, quiet moves are skipped but push promotions and en
     * passant stay. Callers here pass arrays of 256.
     */
    fun generateMoves(out: IntArray, capturesOnly: Boolean): Int {
        var count = 0
        val side = sideToMove
        val enemy = side xor 1

        for (from in 0 until 64) {
            val piece = squares[from]
            if (piece == 0 || (piece shr 3) != side) continue

            when (piece and 7) {
                1 -> {
                    // Side 0 moves up the board by +8 per rank and side 1 moves down by -8.
                    val direction = if (side == 0) 8 else -8
                    val rank = from shr 3
                    val startRank = if (side == 0) 1 else 6
                    // This is the rank just before the last one, so a pawn pushed or capturing
                    // from it promotes.
                    val promotionRank = if (side == 0) 6 else 1
                    val oneStep = from + direction

                    if (squares[oneStep] == 0) {
                        if (rank == promotionRank) {
                            for (promotion in promotionPieces) {
                                out[count++] = from or (oneStep shl 6) or (promotion shl 12)
                            }
                        } else if (!capturesOnly) {
                            out[count++] = from or (oneStep shl 6)

                            val twoStep = oneStep + direction
                            // The double push is only reached when the single step is empty, so a
                            // blocked pawn never jumps.
                            if (rank == startRank && squares[twoStep] == 0) {
                                // 0x8000 is flag 1 (1 shl 15), which makeMove uses to set the en
                                // passant square.
                                out[count++] = from or (twoStep shl 6) or 0x8000
                            }
                        }
                    }

                    // An enemy piece on a diagonal gives a capture (four moves on promotion),
                    // while an empty diagonal equal to enPassantSquare gives an en passant move.
                    for (target in AttackTables.pawnAttacks[side][from]) {
                        val targetPiece = squares[target]
                        if (targetPiece != 0 && (targetPiece shr 3) != side) {
                            if (rank == promotionRank) {
                                for (promotion in promotionPieces) {
                                    out[count++] = from or (target shl 6) or (promotion shl 12)
                                }
                            } else {
                                out[count++] = from or (target shl 6)
                            }
                        } else if (target == enPassantSquare) {
                            // 0x20000 is flag 4 (4 shl 15), en passant.
                            out[count++] = from or (target shl 6) or 0x20000
                        }
                    }
                }

                2 -> {
                    for (target in AttackTables.knightMoves[from]) {
                        val targetPiece = squares[target]
                        if (targetPiece == 0) {
                            if (!capturesOnly) out[count++] = from or (target shl 6)
                        } else if ((targetPiece shr 3) == enemy) {
                            out[count++] = from or (target shl 6)
                        }
                    }
                }

                6 -> {
                    for (target in AttackTables.kingMoves[from]) {
                        val targetPiece = squares[target]
                        if (targetPiece == 0) {
                            if (!capturesOnly) out[count++] = from or (target shl 6)
                        } else if ((targetPiece shr 3) == enemy) {
                            out[count++] = from or (target shl 6)
                        }
                    }

                    if (!capturesOnly) {
                        // Castling is only tried with the king on square 4 or 60, the e-file
                        // starting squares.
                        val homeRank = if (side == 0) 4 else 60
                        if (from != homeRank) continue

                        val kingsideRight = if (side == 0) 1 else 4
                        val queensideRight = if (side == 0) 2 else 8
                        val rook = (side shl 3) or 4

                        // Kingside needs the rook at home+3 and both squares between empty, and
                        // the king's start, crossing and landing squares must not be attacked; for
                        // side 0 these are squares 4, 5 and 6.
                        if ((castlingRights and kingsideRight) != 0 &&
                            squares[homeRank + 3] == rook &&
                            squares[homeRank + 1] == 0 &&
                            squares[homeRank + 2] == 0 &&
                            !isSquareAttacked(homeRank, enemy) &&
                            !isSquareAttacked(homeRank + 1, enemy) &&
                            !isSquareAttacked(homeRank + 2, enemy)
                        ) {
                            // 0x10000 is flag 2 (2 shl 15); the king lands on homeRank+2.
                            out[count++] = homeRank or ((homeRank + 2) shl 6) or 0x10000
                        }

                        // Queenside needs three empty squares up to the rook at home-4, but only
                        // the king's own path (home, home-1, home-2) must be unattacked, so an
                        // attack on home-3 does not stop it.
                        if ((castlingRights and queensideRight) != 0 &&
                            squares[homeRank - 4] == rook &&
                            squares[homeRank - 1] == 0 &&
                            squares[homeRank - 2] == 0 &&
                            squares[homeRank - 3] == 0 &&
                            !isSquareAttacked(homeRank, enemy) &&
                            !isSquareAttacked(homeRank - 1, enemy) &&
                            !isSquareAttacked(homeRank - 2, enemy)
                        ) {
                            // 0x18000 is flag 3 (3 shl 15); the king lands on homeRank-2.
                            out[count++] = homeRank or ((homeRank - 2) shl 6) or 0x18000
                        }
                    }
                }

                else -> {
                    // Rays 0-3 are orthogonal, 4-7 diagonal
                    val firstRay = if ((piece and 7) == 3) 4 else 0
                    // Bishops (3) scan rays 4-7, rooks (4) scan rays 0-3, and queens (5) scan all
                    // eight.
                    val lastRay = if ((piece and 7) == 4) 4 else 8

                    for (ray in firstRay until lastRay) {
                        // Each ray stops at its first occupied square, which becomes a capture if
                        // it holds an enemy piece, so the list order is taken to run outward from
                        // the start square.
                        for (target in AttackTables.rays[ray][from]) {
                            val targetPiece = squares[target]
                            if (targetPiece == 0) {
                                if (!capturesOnly) out[count++] = from or (target shl 6)
                                continue
                            }

                            if ((targetPiece shr 3) == enemy) {
                                out[count++] = from or (target shl 6)
                            }
                            break
                        }
                    }
                }
            }
        }
        return count
    }

    /**
     * A move that makeMove rejects is already undone, so only an accepted move needs unmakeMove
     * before returning.
     */
    fun hasLegalMove(): Boolean {
        val moves = IntArray(256)
        val moveCount = generateMoves(moves, false)
        for (i in 0 until moveCount) {
            if (makeMove(moves[i])) {
                unmakeMove(moves[i])
                return true
            }
        }
        return false
    }

    fun isInCheck(): Boolean = isSquareAttacked(kingSquares[sideToMove], sideToMove xor 1)

    /**
     * Looks outward from square for each kind of attacker instead of generating the enemy's moves.
     */
    fun isSquareAttacked(square: Int, attackerSide: Int): Boolean {
        // Uses the other color's pawn pattern from square: the squares an opposite-colored pawn
        // there would attack are exactly where an attacking pawn would stand.
        for (source in AttackTables.pawnAttacks[attackerSide xor 1][square]) {
            if (squares[source] == ((attackerSide shl 3) or 1)) return true
        }
        for (source in AttackTables.knightMoves[square]) {
            if (squares[source] == ((attackerSide shl 3) or 2)) return true
        }
        for (source in AttackTables.kingMoves[square]) {
            if (squares[source] == ((attackerSide shl 3) or 6)) return true
        }

        val orthogonalRook = (attackerSide shl 3) or 4
        val diagonalBishop = (attackerSide shl 3) or 3
        val queen = (attackerSide shl 3) or 5

        // The first occupied square on each ray decides: a queen attacks along any ray, a rook
        // only along rays 0-3 and a bishop only along rays 4-7, while any other piece blocks.
        for (ray in 0 until 8) {
            val orthogonal = ray < 4
            for (target in AttackTables.rays[ray][square]) {
                val piece = squares[target]
                if (piece == 0) continue
                if (piece == queen) return true
                if ((orthogonal && piece == orthogonalRook) || (!orthogonal && piece == diagonalBishop)) return true
                break
            }
        }
        return false
    }

    /**
     * Counts the non-king pieces of both colors together; any pawn, rook or queen returns false at
     * once.
     */
    fun isInsufficientMaterial(): Boolean {
        var minorPiecesCount = 0
        var knightCount = 0
        var lightSquareBishops = 0
        var darkSquareBishops = 0

        for (square in 0 until 64) {
            val pieceType = squares[square] and 7
            if (pieceType == 0 || pieceType == 6) continue

            when (pieceType) {
                2 -> {
                    knightCount++
                    minorPiecesCount++
                }
                3 -> {
                    minorPiecesCount++
                    val bishopColor = (square and 7) + (square shr 3)
                    if (bishopColor % 2 == 0) {
                        lightSquareBishops++
                    } else {
                        darkSquareBishops++
                    }
                }
                else -> return false
            }
        }

        // No minor piece, or a single knight or bishop.
        if (minorPiecesCount <= 1) return true
        // With two or more minor pieces, returns true only if none is a knight and every bishop
        // stands on one square color, whichever side owns it.
        return knightCount == 0 && (lightSquareBishops == 0 || darkSquareBishops == 0)
    }

    fun legalMoves(): IntArray {
        val moves = IntArray(256)
        val moveCount = generateMoves(moves, false)
        val legal = IntArray(moveCount)
        var legalCount = 0
        for (i in 0 until moveCount) {
            if (makeMove(moves[i])) {
                unmakeMove(moves[i])
                legal[legalCount++] = moves[i]
            }
        }
        // Trims the result to its exact length.
        return legal.copyOf(legalCount)
    }

    /**
     * Applies a pseudo-legal move from generateMoves and updates hash step by step. Returns false
     * after undoing the move if the mover's king is left attacked, so unmakeMove may only follow a
     * true result.
     */
    fun makeMove(move: Int): Boolean {
        if (ply == hashHistory.size) growHistory()

        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        val flag = (move shr 15) and 7
        val promotion = (move shr 12) and 7
        var currentHash = hash
        val movingSide = sideToMove
        val enemySide = movingSide xor 1
        val movingPiece = squares[from]

        // Prior state is saved before anything changes, so unmakeMove can restore it without
        // recomputing.
        castlingHistory[ply] = castlingRights
        enPassantHistory[ply] = enPassantSquare
        halfMoveHistory[ply] = halfMoveClock
        hashHistory[ply] = hash

        // The old en passant file key is removed here, and a new one is added only after a double
        // push.
        if (enPassantSquare >= 0) {
            currentHash = currentHash xor Zobrist.enPassantKeys[enPassantSquare and 7]
        }
        enPassantSquare = -1

        var capturedPiece = squares[to]
        if (flag == 4) {
            // The pawn taken sits one rank behind the target; side 0 landing on d6 (43) removes d5
            // (35).
            val capturedSquare = if (movingSide == 0) to - 8 else to + 8
            capturedPiece = squares[capturedSquare]
            squares[capturedSquare] = 0
            currentHash = currentHash xor Zobrist.pieceKeys[capturedPiece][capturedSquare]
        } else if (capturedPiece != 0) {
            currentHash = currentHash xor Zobrist.pieceKeys[capturedPiece][to]
        }
        capturedPieces[ply] = capturedPiece

        squares[from] = 0
        currentHash = currentHash xor Zobrist.pieceKeys[movingPiece][from]

        if (promotion != 0) {
            // A side 0 queen promotion gives 5 and a side 1 one gives 13.
            val promotedPiece = promotion or (movingSide shl 3)
            squares[to] = promotedPiece
            currentHash = currentHash xor Zobrist.pieceKeys[promotedPiece][to]
        } else {
            squares[to] = movingPiece
            currentHash = currentHash xor Zobrist.pieceKeys[movingPiece][to]
        }

        if (flag == 2 || flag == 3) {
            // Kingside moves the rook from home+3 to home+1 (7 to 5 for side 0); queenside moves
            // it from home-4 to home-1 (0 to 3).
            val rookFrom = if (flag == 2) from + 3 else from - 4
            val rookTo = if (flag == 2) from + 1 else from - 1
            val rook = squares[rookFrom]
            squares[rookFrom] = 0
            squares[rookTo] = rook
            currentHash = currentHash xor Zobrist.pieceKeys[rook][rookFrom] xor Zobrist.pieceKeys[rook][rookTo]
        }

        if ((movingPiece and 7) == 6) {
            kingSquares[movingSide] = to
        }
        if (flag == 1) {
            // This is the skipped square: 12 to 28 gives 20.
            enPassantSquare = (from + to) / 2
            currentHash = currentHash xor Zobrist.enPassantKeys[enPassantSquare and 7]
        }

        // Masks for both squares apply, so leaving a square or capturing onto one can clear
        // rights; the castling keys are swapped only when the rights change.
        val updatedCastlingRights = castlingRights and AttackTables.castlingMask[from] and AttackTables.castlingMask[to]
        if (updatedCastlingRights != castlingRights) {
            currentHash = currentHash xor Zobrist.castlingKeys[castlingRights] xor Zobrist.castlingKeys[updatedCastlingRights]
            castlingRights = updatedCastlingRights
        }

        halfMoveClock = if ((movingPiece and 7) == 1 || capturedPiece != 0) {
            0
        } else {
            halfMoveClock + 1
        }
        // Rises only after side 1 moves.
        if (movingSide == 1) fullMoveNumber++
        sideToMove = enemySide
        hash = currentHash xor Zobrist.sideKey
        ply++

        if (isSquareAttacked(kingSquares[movingSide], enemySide)) {
            // kingSquares is already updated, so a king move is tested on its new square.
            unmakeMove(move)
            return false
        }
        return true
    }

    fun positionKey(): String {
        // Keeps only placement, side, castling and en passant, so positions that differ only in
        // their clocks share a key.
        return toFen().split(' ').take(4).joinToString(" ")
    }

    /**
     * Restores the board in reverse order, with the remaining state taken from history at the
     * decremented ply.
     */
    fun unmakeMove(move: Int) {
        ply--

        val from = move and 0x3f
        val to = (move shr 6) and 0x3f
        val flag = (move shr 15) and 7
        val movingSide = sideToMove xor 1
        sideToMove = movingSide
        if (movingSide == 1) fullMoveNumber--

        val movingPiece = if (((move shr 12) and 7) != 0) (movingSide shl 3) or 1 else squares[to]
        squares[from] = movingPiece

        val capturedPiece = capturedPieces[ply]
        if (flag == 4) {
            squares[to] = 0
            val capturedSquare = if (movingSide == 0) to - 8 else to + 8
            squares[capturedSquare] = capturedPiece
        } else {
            squares[to] = capturedPiece
        }

        if (flag == 2 || flag == 3) {
            val rookFrom = if (flag == 2) from + 3 else from - 4
            val rookTo = if (flag == 2) from + 1 else from - 1
            squares[rookFrom] = squares[rookTo]
            squares[rookTo] = 0
        }

        if ((movingPiece and 7) == 6) {
            kingSquares[movingSide] = from
        }

        castlingRights = castlingHistory[ply]
        enPassantSquare = enPassantHistory[ply]
        halfMoveClock = halfMoveHistory[ply]
        // The hash comes from history instead of reversing the XORs.
        hash = hashHistory[ply]
    }

    /**
     * Writes Forsyth-Edwards Notation from rank 8 down to rank 1, with runs of empty squares
     * written as digits.
     */
    fun toFen(): String {
        val fen = StringBuilder()

        for (rank in 7 downTo 0) {
            var empty = 0
            for (file in 0 until 8) {
                val piece = squares[rank * 8 + file]
                if (piece == 0) {
                    empty++
                    continue
                }
                if (empty > 0) {
                    fen.append(empty)
                    empty = 0
                }

                // The piece type 1-6 indexes this string, and side 0 is written uppercase.
                var pieceChar = " pnbrqk"[piece and 7]
                if ((piece shr 3) == 0) pieceChar = pieceChar.uppercaseChar()
                fen.append(pieceChar)
            }
            if (empty > 0) fen.append(empty)
            if (rank > 0) fen.append('/')
        }

        fen.append(' ').append(if (sideToMove == 0) 'w' else 'b').append(' ')
        if (castlingRights == 0) {
            fen.append('-')
        } else {
            if ((castlingRights and 1) != 0) fen.append('K')
            if ((castlingRights and 2) != 0) fen.append('Q')
            if ((castlingRights and 4) != 0) fen.append('k')
            if ((castlingRights and 8) != 0) fen.append('q')
        }

        // The en passant square is only written when a legal en passant capture exists
        var enPassant = -1
        if (enPassantSquare >= 0) {
            val moves = IntArray(256)
            val moveCount = generateMoves(moves, true)
            for (i in 0 until moveCount) {
                val move = moves[i]
                if (((move shr 15) and 7) != 4) continue
                if (!makeMove(move)) continue

                unmakeMove(move)
                // makeMove and unmakeMove leave enPassantSquare as it was, so it is read after the
                // trial.
                enPassant = enPassantSquare
                break
            }
        }

        // Square 20 gives file e and rank 3, written as e3.
        fen.append(' ')
            .append(if (enPassant >= 0) "${'a' + (enPassant and 7)}${'1' + (enPassant shr 3)}" else "-")
            .append(' ').append(halfMoveClock)
            .append(' ').append(fullMoveNumber)
        return fen.toString()
    }

    fun growHistory() {
        // Every array takes its new size from hashHistory.size, which is the value makeMove
        // compares with ply, so all of them keep one length.
        capturedPieces = capturedPieces.copyOf(hashHistory.size * 2)
        castlingHistory = castlingHistory.copyOf(hashHistory.size * 2)
        enPassantHistory = enPassantHistory.copyOf(hashHistory.size * 2)
        halfMoveHistory = halfMoveHistory.copyOf(hashHistory.size * 2)
        hashHistory = hashHistory.copyOf(hashHistory.size * 2)
    }
}
