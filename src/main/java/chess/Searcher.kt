package chess

import kotlin.random.Random

/**
 * Alpha-beta search with a transposition table, null-move pruning,
 * late move reductions, killer moves and a history heuristic.
 */
class Searcher {
    /** Index of the root position in [pathKeys]. */
    var ply: Int = 0
    /**
     * Must be set before negamax or quiescence is called.
     */
    lateinit var position: Board

    /** Search statistics and limits, set by the caller. */
    var nodeCount: Long = 0
    var deadline: Long = 0L
    var stopCheck = NoStopCheck
    val random: Random = Random

    /** Transposition table: keys, best moves and packed score/depth/bound entries. */
    val hashKeys = LongArray(HASH_SIZE)
    val hashMoves = IntArray(HASH_SIZE)
    /**
     * Packed as bits 0-1 bound flag, bits 2-9 depth (0 to 255) and bits 10 and up the score as a
     * signed 16-bit value. Score -50, depth 6, LOWER packs to -51175.
     */
    val hashScores = IntArray(HASH_SIZE)

    /** Killer moves per ply and history scores per side, indexed by from * 64 + to. */
    val killers = Array(MAX_PLY) { IntArray(2) }
    /**
     * Bonuses are capped at 50_000, which keeps quiet moves ordered below killers.
     */
    val history = Array(2) { IntArray(64 * 64) }

    /** Move and score buffers per ply, and the hash of every position on the current line. */
    val moveBuffers = Array(MAX_PLY + 1) { IntArray(256) }
    val scoreBuffers = Array(MAX_PLY + 1) { IntArray(256) }
    /**
     * Root history of up to PATH_CAPACITY entries, plus MAX_PLY slots for the line being searched.
     */
    val pathKeys = LongArray(MAX_PLY + PATH_CAPACITY)

    /** Every 1024 nodes, aborts the search when time is up or a stop was requested. */
    fun checkLimits() {
        // SearchAbort unwinds without unmaking moves, so the caller must restore the board.
        if ((nodeCount and 1023L) == 0L && (System.nanoTime() > deadline || stopCheck())) {
            throw SearchAbort()
        }
    }

    /** Negamax with window and quiescence at leaves */
    fun negamax(depth: Int, alpha: Int, beta: Int, ply: Int, allowNull: Boolean): Int {
        nodeCount++
        checkLimits()
        // fifty-move rule
        if (position.halfMoveClock >= 100) return DRAW
        val pathIndex = ply + this.ply
        val pathKeys = this.pathKeys
        val pathKey = pathKeys[pathIndex]
        // Positions before the last irreversible move cannot repeat. Step 2 compares only
        // positions with the same side to move. With clock 5 and index 10, distances 2 and 4 are
        // checked.
        val repeatRange = Math.min(position.halfMoveClock, pathIndex)
        for (dist in 2..repeatRange step 2) {
            // a repetition since the last irreversible move counts as a draw
            if (pathKeys[pathIndex - dist] == pathKey) return DRAW
        }
        if (position.isInsufficientMaterial()) return DRAW

        // Stops before ply reaches the killer and buffer array limits.
        if (ply >= Searcher.MAX_PLY - 2) return Evaluator.evaluate(position)

        // check extension
        var depth = depth
        val inCheck = position.isInCheck()
        if (inCheck) depth++
        if (depth <= 0) return quiescence(alpha, beta, ply)

        val hash = position.hash
        // Folds the 64-bit hash to 32 bits and masks it to 18 bits (262144 slots). The full key is
        // compared, so a slot collision is treated as a miss.
        val idx = (hash.toInt() xor (hash ushr 32).toInt()) and (HASH_SIZE - 1)
        var ttMove = 0
        if (hashKeys[idx] == hash) {
            ttMove = hashMoves[idx]
            val e = hashScores[idx]
            // Stored bounds cut off only in null-window nodes with at least this depth. Precedence
            // reads it as ((e shr 2) and 0xFF) >= depth.
            if (e shr 2 and 0xFF >= depth && beta - alpha == 1) {
                var s = (e shr 10).toShort().toInt()
                // mate scores are stored adjusted by the ply
                if (s >= Searcher.MATE - Searcher.MAX_PLY) s -= ply else if (s <= -(Searcher.MATE - Searcher.MAX_PLY)) s += ply
                when (e and 3) {
                    0 -> return s
                    1 -> if (s >= beta) return s
                    2 -> if (s <= alpha) return s
                }
            }
        }

        // Skipped when in check, near the leaves and in open-window nodes.
        if (allowNull && !inCheck && depth >= 3 && beta - alpha == 1) {
            // null-move pruning needs a piece of the side to move other than pawns and the king
            var major = false
            val sideToMove = position.sideToMove
            for (square in position.squares) {
                if (square != 0 && square shr 3 == sideToMove) {
                    val type = square and 7
                    if (type != 1 && type != 6) {
                        major = true
                        break
                    }
                }
            }

            // Tried only when the static evaluation already reaches beta.
            if (major && Evaluator.evaluate(position) >= beta) {
                // make a null move: save the state, clear en passant, pass the turn
                val board = position
                if (board.ply == board.hashHistory.size) board.growHistory()
                val top = board.ply
                board.castlingHistory[top] = board.castlingRights
                val epSquare = board.enPassantSquare
                board.enPassantHistory[top] = epSquare
                val clock = board.halfMoveClock
                board.halfMoveHistory[top] = clock
                val oldHash = board.hash
                board.hashHistory[top] = oldHash
                // A null move captures nothing.
                board.capturedPieces[top] = 0
                // The en passant file key is XORed out, because passing the turn cancels the
                // capture right.
                val cleared = if (epSquare >= 0) oldHash xor Zobrist.enPassantKeys[epSquare and 7] else oldHash
                board.enPassantSquare = -1
                board.halfMoveClock = clock + 1
                board.sideToMove = board.sideToMove xor 1
                board.hash = cleared xor Zobrist.sideKey
                board.ply = top + 1
                pathKeys[this.ply + ply + 1] = position.hash
                // Searched two plies shallower than a normal reply. allowNull false forbids two
                // null moves in a row.
                val nullScore = -negamax(depth - 3, -beta, -beta + 1, ply + 1, false)
                // take the null move back
                val undone = position.ply - 1
                position.ply = undone
                position.sideToMove = position.sideToMove xor 1
                position.castlingRights = position.castlingHistory[undone]
                position.enPassantSquare = position.enPassantHistory[undone]
                position.halfMoveClock = position.halfMoveHistory[undone]
                position.hash = position.hashHistory[undone]
                // A mate score from a null search is not trusted for the cutoff, and beta is
                // returned instead of the score.
                if (nullScore >= beta && nullScore < Searcher.MATE - Searcher.MAX_PLY) return beta
            }
        }

        val moves = moveBuffers[ply]
        val scores = scoreBuffers[ply]
        val count = position.generateMoves(moves, false)
        scoreMoves(count, ttMove, ply, moves, scores)
        var moveCount = 0
        var best = -32000
        val origAlpha = alpha
        var a = alpha
        var bestMove = 0
        for (i in 0..<count) {
            Searcher.pickBest(i, count, moves, scores)
            val move = moves[i]
            // Computed before makeMove, while the target square still shows the victim. Promotions
            // count as non-quiet here.
            val isCapture = position.pieceAt(move) != 0 || move shr 12 and 7 != 0
            // A rejected move is skipped without unmakeMove.
            if (!position.makeMove(move)) continue
            moveCount++
            pathKeys[this.ply + ply + 1] = position.hash
            val givesCheck = position.isInCheck()
            var score: Int
            if (moveCount == 1) {
                score = -negamax(depth - 1, -beta, -a, ply + 1, true)
            } else {
                // late move reductions for quiet moves that are not killers
                val killers = this.killers[ply]
                // Full depth for shallow nodes, the first four legal moves, captures, and moves
                // that give or evade check.
                val follopit = depth < 3 || moveCount <= 4 || isCapture || inCheck || givesCheck
                var reduce = 0
                if (!follopit) {
                    // Killers are not reduced. Late moves at depth 5 or more are reduced by 2, the
                    // rest by 1.
                    reduce = if (move == killers[0] || move == killers[1]) 0 else if (moveCount > 12 && depth >= 5) 2 else 1
                }
                score = -negamax(depth - 1 - reduce, -a - 1, -a, ply + 1, true)
                // A reduced move that beats alpha is re-searched at full depth, then with the full
                // window if it lies strictly inside (a, beta).
                if (score > a && reduce > 0) {
                    score = -negamax(depth - 1, -a - 1, -a, ply + 1, true)
                }
                if (score > a && score < beta) {
                    score = -negamax(depth - 1, -beta, -a, ply + 1, true)
                }
            }
            position.unmakeMove(move)
            if (score > best) {
                best = score
                bestMove = move
                if (score > a) {
                    a = score
                    if (score >= beta) {
                        if (!isCapture) {
                            val k = killers[ply]
                            // Avoids filling both killer slots with the same move.
                            if (k[0] != move) {
                                k[1] = k[0]
                                k[0] = move
                            }
                            // After unmakeMove, sideToMove is again the side that played the move.
                            // At depth 4 the bonus is 16.
                            val history = this.history[position.sideToMove]
                            val slot = (move and 63) * 64 + (move shr 6 and 63)
                            history[slot] = Math.min(depth * depth + history[slot], 50_000)
                        }
                        break
                    }
                }
            }
        }
        // no legal move: checkmate (scored by distance from the root) or stalemate
        if (moveCount == 0) return if (inCheck) ply - Searcher.MATE else DRAW
        val flag = when {
            best >= beta -> Searcher.LOWER; best > origAlpha -> Searcher.EXACT; else -> Searcher.UPPER
        }
        // Always replaces the slot, whatever depth it held.
        hashKeys[idx] = position.hash
        hashMoves[idx] = bestMove
        // mate scores are stored adjusted by the ply
        val s = when {
            // Stored as distance from this node. 29990 found at ply 4 is stored as 29994, and read
            // back at ply 2 as 29992.
            best >= Searcher.MATE - Searcher.MAX_PLY -> best + ply
            best <= -(Searcher.MATE - Searcher.MAX_PLY) -> best - ply
            else -> best

        }
        // The depth field has 8 bits.
        val storedDepth = minOf(depth, 255)
        hashScores[idx] = s shl 10 or (storedDepth shl 2) or flag
        return best
    }


    /** Quiescence search from the static evaluation over the tactical moves, with delta pruning. */
    fun quiescence(alpha: Int, beta: Int, ply: Int): Int {
        nodeCount++
        checkLimits()

        val standPat = Evaluator.evaluate(position)
        // Beyond this ply the buffers would overflow, so the static score is returned.
        if (ply >= Searcher.MAX_PLY - 2) return standPat
        val mgValues = Evaluator.mgValue
        if (standPat >= beta) return standPat
        var a = if (standPat > alpha) standPat else alpha

        val moves = moveBuffers[ply]
        val scores = scoreBuffers[ply]
        val count = position.generateMoves(moves, true)
        scoreMoves(count, 0, ply, moves, scores)
        var best = standPat
        for (i in 0..<count) {
            Searcher.pickBest(i, count, moves, scores)
            val move = moves[i]
            // A promotion adds 800 on top of the captured piece's value.
            val captured = mgValues[position.pieceAt(move) and 7] + if (move shr 12 and 7 != 0) 800 else 0
            // delta pruning: skip moves that cannot reach alpha
            if (standPat + captured + 200 < a) continue
            if (!position.makeMove(move)) continue
            val score = -quiescence(-beta, -a, ply + 1)
            position.unmakeMove(move)
            if (score > best) {
                best = score
                if (score > a) {
                    a = score
                    if (score >= beta) break
                }
            }
        }
        return best
    }

    /** Move ordering: hash move, captures (victim first, cheaper attacker first), promotions, killers, history. */
    fun scoreMoves(
        count: Int,
        ttMove: Int,
        ply: Int,
        moves: IntArray,
        scores: IntArray
    ) {
        val side = position.sideToMove
        for (i in 0..<count) {
            val move = moves[i]
            val captured = position.pieceAt(move) and 7
            val fromSquare = move and 63
            val attacker = position.squares[fromSquare] and 7
            val promo = move shr 12 and 7
            val score: Int
            if (move == ttMove) {
                score = 10_000_000
            } else if (captured != 0) {
                // Captures outrank all quiet moves. A pawn taking a queen scores 1_000_499, a
                // queen taking a pawn 1_000_095.
                var value = captured * 100 + 1_000_000 - attacker
                if (promo == 5) value += 500
                score = value
            } else if (promo == 5) {
                score = 900_000
            } else if (promo != 0) {
                // Underpromotions sort below every quiet move, since history scores are never
                // negative.
                score = -100_000
            } else if (ply < Searcher.MAX_PLY && move == killers[ply][0]) {
                score = 800_000
            } else if (ply < Searcher.MAX_PLY && move == killers[ply][1]) {
                score = 700_000
            } else {
                score = history[side][fromSquare * 64 + (move shr 6 and 63)]
            }
            scores[i] = score
        }
    }

    companion object {
        const val MAX_PLY = 96
        const val HASH_SIZE = 262144
        const val PATH_CAPACITY = 1024
        /**
         * Scores at or beyond MATE - MAX_PLY (29904) mark mates. All scores stay within ±32000, so
         * they fit 16 bits in the table.
         */
        const val MATE = 30000
        const val DRAW = 0

        /** Transposition table bound flags. */
        const val EXACT = 0
        const val LOWER = 1
        const val UPPER = 2

        /** Swaps the highest-scored move from index [from] onward into index [from]. */
        @JvmStatic
        fun pickBest(from: Int, count: Int, moves: IntArray, scores: IntArray) {
            // A lazy selection sort: each call costs O(count), so a cutoff saves ordering the
            // rest. Strict > keeps the earliest of equal scores.
            var bestIndex = from
            for (j in from + 1 until count) {
                if (scores[j] > scores[bestIndex]) {
                    bestIndex = j
                }
            }
            if (bestIndex != from) {
                val move = moves[from]
                moves[from] = moves[bestIndex]
                moves[bestIndex] = move
                val score = scores[from]
                scores[from] = scores[bestIndex]
                scores[bestIndex] = score
            }
        }
    }
}
