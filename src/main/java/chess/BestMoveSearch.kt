/*
 * Chooses a move for the game: it throws when there are no legal moves, returns the only move when
 * just one exists, and with probability `randomness` returns a random legal move. Otherwise it
 * resets the searcher's position, deadline, stop check, node count, killers and history, and fills
 * its repetition path by parsing `game.key` and replaying `game.undoMoves`. It then runs iterative
 * deepening over the root moves with per-move score noise, and an abort keeps the best move so
 * far. Afterwards it follows stored hash moves to build move strings, and it checks for
 * cancellation before returning.
 */
package chess

import app.chess2.ChessGame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import fen.FenParser

/**
 * Picks a move for [game] at the given [difficulty]: a forced or random move,
 * otherwise the result of an iterative deepening search with [searcher].
 */
class BestMoveSearch(
    private val scope: CoroutineScope,
    private val searcher: Searcher,
    private val game: ChessGame,
    private val difficulty: Difficulty2
) {
    suspend fun search(): Move {
        val context = scope.coroutineContext
        // The lambda reads the context captured at entry, so cancelling the scope makes the
        // searcher's `checkLimits` throw `SearchAbort` at its next 1024-node check.
        val stopRequested = { !context.isActive }
        val validMoves = game.legalMoves()

        val config = difficulty

        val chosen = when {
            validMoves.isEmpty() -> throw IllegalArgumentException("no legal moves")
            validMoves.size == 1 -> validMoves[0]
            // `randomness` acts as a probability: with 0.2, about one call in five returns a
            // uniformly random move without searching.
            config.randomness > 0 && searcher.random.nextDouble() < config.randomness ->
                validMoves.random(searcher.random)
            else -> {
                val startNs = System.nanoTime()
                searcher.position = game.board()
                // Milliseconds become nanoseconds: 500 ms puts the deadline 500,000,000 ns after
                // `startNs`.
                searcher.deadline = startNs + config.timeBudgetMillis * 1_000_000L
                searcher.stopCheck = stopRequested
                searcher.nodeCount = 0
                val killers = searcher.killers
                // Killers and history live on the searcher and persist between calls, so each
                // search clears them first.
                for (e in killers) { e[0] = 0; e[1] = 0 }
                val historyTable = searcher.history
                for (e in historyTable) e.fill(0)
                val stateBoard = FenParser.parse(game.key)

                // hashes of the game's positions, for repetition detection in the search
                val path = ArrayList<Long>(game.undoMoves.size + 1)
                path.add(stateBoard.hash)
                for (m in game.undoMoves) {
                    stateBoard.makeMove(m)
                    path.add(stateBoard.hash)
                }
                // Only positions since the last irreversible move can repeat, so at most
                // `halfMoveClock + 1` hashes are kept. With 10 hashes and a clock of 3, the last 4
                // fill `pathKeys[0..3]` and `ply` becomes 3, the root's index.
                val keep = minOf(path.size, searcher.position.halfMoveClock + 1).coerceAtMost(Searcher.PATH_CAPACITY)
                val pathKeys = searcher.pathKeys
                for ((i, key) in path.takeLast(keep).withIndex()) pathKeys[i] = key
                searcher.ply = keep - 1
                val moves = searcher.position.legalMoves()
                require(moves.isNotEmpty()) { "no legal moves" }
                // random score offset per root move, from -scoreNoise to +scoreNoise
                val noise = IntArray(moves.size) {
                    val amplitude = config.scoreNoise
                    if (amplitude > 0) searcher.random.nextInt(-amplitude, amplitude + 1) else 0
                }
                val rootScores = IntArray(moves.size)
                var best = moves[0]
                // The cap is `MAX_PLY - 8`, i.e. depth 88.
                val maxDepth = config.maxDepth.coerceAtMost(Searcher.MAX_PLY - 8)

                @Suppress("LoopWithTooManyJumpStatements")
                for (depth in 1..maxDepth) {
                    try {
                        var rootDepth = -32000
                        var rootBestScore = -32000
                        var alpha = -32000
                        for (i in moves.indices) {
                            val mv = moves[i]
                            searcher.position.makeMove(mv)
                            pathKeys[searcher.ply + 1] = searcher.position.hash
                            // The first move gets a full window. Later moves get a null-window
                            // test against `alpha - noise[i]`, so the noisy score is what gets
                            // compared with `alpha`. With `alpha` 50 and noise 10 the bound is 40,
                            // and only a raw score above 40, noisy above 50, triggers the wider
                            // re-search.
                            val s = if (i == 0) {
                                -searcher.negamax(
                                    depth - 1,
                                    -32000,
                                    32000,
                                    1,
                                    true
                                )
                            } else {
                                // note: noise can be 0, so bound == alpha
                                val bound = alpha - noise[i]
                                val d = depth - 1
                                val nb = -bound
                                var v = -searcher.negamax(d, nb - 1, nb, 1, true)
                                if (v > bound) -searcher.negamax(d, -32000, nb, 1, true) else v
                            }
                            searcher.position.unmakeMove(mv)
                            val noisyScore = s + noise[i]
                            rootScores[i] = noisyScore
                            // strict > keeps the first of equal scores
                            if (noisyScore > rootBestScore) {
                                rootBestScore = noisyScore
                                // `rootDepth` keeps the chosen move's raw score, without noise,
                                // for the mate test below.
                                rootDepth = s
                                best = mv
                            }
                            if (noisyScore > alpha) alpha = noisyScore
                        }
                        // order the root moves by noisy score, best first, for the next iteration
                        val order = moves.indices.sortedByDescending { rootScores[it] }
                        val sortedMoves = order.map { moves[it] }
                        val sortedNoise = order.map { noise[it] }
                        repeat(moves.size) {
                            moves[it] = sortedMoves[it]
                            noise[it] = sortedNoise[it]
                        }
                        val bestScore = rootDepth

                        // Stops on a mate score of at least 29904 (30000 - 96), at `maxDepth`, or
                        // once more than half the budget has elapsed: with 1000 ms, 600 ms elapsed
                        // exceeds 500.
                        if (bestScore >= Searcher.MATE - Searcher.MAX_PLY ||
                            System.nanoTime() - startNs > (searcher.deadline - startNs) / 2 ||
                            depth == maxDepth
                        ) {
                            break
                        }
                    } catch (abort: SearchAbort) {
                        // the aborted iteration left moves made on the board;
                        // the best move found so far is kept
                        searcher.position = game.board()
                        break
                    }
                }
                // first throws NoSuchElementException if no legal move has this encoding.
                val found = game.legalMoves().first { it.encoded == best }
                val elapsedMs = (System.nanoTime() - startNs) / 1_000_000L

                // principal variation read back from the transposition table
                val probe = game.board()
                val pv = ArrayList<String>()
                val seen = HashSet<Long>()
                var m = best
                while (m != 0 && pv.size < 12 && seen.add(probe.hash)) {
                    if (probe.legalMoves().none { it == m }) break
                    val text = StringBuilder(5)
                    // Bits 0–5 hold the from square, bits 6–11 the to square, and bits 12–14 the
                    // promotion. The file is `sq and 7` and the rank is `sq shr 3`, so 1804 (12 +
                    // 28·64) reads "e2e4".
                    text.append("" + ('a' + (m and 7)) + ('1' + ((m and 63) shr 3)))
                    val to = m shr 6
                    text.append("" + ('a' + (to and 7)) + ('1' + ((to and 63) shr 3)))
                    val promo = m shr 12 and 7
                    if (promo != 0) text.append(" pnbrqk"[promo])
                    pv.add(text.toString())
                    probe.makeMove(m)
                    val h = probe.hash
                    // This uses the same index as `negamax`. A move is followed only when the full
                    // key matches, `seen` stops cycles, and at most 12 moves are read.
                    val idx = (h.toInt() xor (h ushr 32).toInt()) and (Searcher.HASH_SIZE - 1)
                    m = if (searcher.hashKeys[idx] == h) searcher.hashMoves[idx] else 0
                }
                found
            }
        }
        // Throws `CancellationException` if the scope was cancelled, even when a move was already
        // chosen.
        context.ensureActive()
        return chosen
    }
}
