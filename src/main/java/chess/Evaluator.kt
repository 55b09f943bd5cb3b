/*
 * Scores a position as a tapered blend of middlegame and endgame sums. The init block fills the
 * piece-square tables once from square geometry. evaluate first walks the board adding material
 * and table terms (white positive, black negative) while it tallies bishops and per-file pawn
 * counts and extreme ranks. A second pass uses those tallies for rook-file and pawn-structure
 * terms. The blend weight comes from the remaining non-pawn material, and the result is turned to
 * the side to move.
 */
package chess

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object Evaluator {

    // Centipawns. Index by type (PAWN..KING); index 0 unused.
    val mgValue = intArrayOf(0, 100, 320, 330, 500, 950, 0)
    val egValue = intArrayOf(0, 120, 300, 315, 520, 950, 0)
    // Game-phase contribution per piece (knights/bishops 1, rooks 2, queens 4).
    val phaseWeight = intArrayOf(0, 0, 1, 1, 2, 4, 0)

    // Piece-square tables, indexed [type][sq] with sq = rank*8+file and
    // squares expressed from the owning side's own perspective.
    val mgPst = Array(7) { IntArray(64) }
    val egPst = Array(7) { IntArray(64) }

    val passedPawnMg = intArrayOf(0, 3, 6, 12, 20, 35, 55, 0)
    val passedPawnEg = intArrayOf(0, 8, 14, 25, 42, 70, 110, 0)

    init {
        for (sq in 0 until 64) {
            val file = sq and 7
            val rank = sq shr 3
            val centralF = abs(file * 2 - 7)        // 1=d/e files, 7=a/h files
            // Worked numbers: e4 (file 4, rank 3) gives centralF 1 and (1+1)/2 = 1, while a1 gives
            // (7+7)/2 = 7.
            val centralDist = (abs(rank * 2 - 7) + centralF) / 2 // 1 center .. 7 corner

            // Pawns: reward central advance, clamp away the back rank.
            mgPst[PAWN][sq] = when (rank) {
                0, 7 -> 0
                else -> (rank - 1) * 5 +
                    (if (file == 3 || file == 4) if (rank in 2..4) 12 else 0 else 0) +
                    (if (file == 2 || file == 5) if (rank in 2..4) 5 else 0 else 0) -
                    (if ((file == 3 || file == 4) && rank == 1) 4 else 0)
            }
            egPst[PAWN][sq] = when (rank) {
                0, 7 -> 0
                else -> (rank - 1) * 10
            }

            // A knight on e4 scores 22 - 7 = 15, and on a1 it scores 22 - 49 - 6 = -33.
            mgPst[KNIGHT][sq] = 22 - centralDist * 7 - (if (rank == 0) 6 else 0)
            egPst[KNIGHT][sq] = 16 - centralDist * 6

            mgPst[BISHOP][sq] = 12 - centralDist * 3 +
                (if (rank == 1 && (file == 1 || file == 6)) 8 else 0) -
                (if (rank == 0) 6 else 0)
            egPst[BISHOP][sq] = 10 - centralDist * 3

            mgPst[ROOK][sq] = (if (rank == 6) 18 else 0) +
                (if (file in 3..4) 6 else 0) - (if (file == 0 || file == 7) 2 else 0)
            egPst[ROOK][sq] = (if (rank == 6) 12 else 0)

            mgPst[QUEEN][sq] = 6 - centralDist * 2
            egPst[QUEEN][sq] = 12 - centralDist * 4

            // King: stay home in the middlegame (with a small kingside nudge on
            // the back rank), centralize in the endgame.
            mgPst[KING][sq] = when (rank) {
                0 -> intArrayOf(12, 28, 16, -4, 0, 6, 30, 14)[file]
                1 -> intArrayOf(-6, -6, -14, -24, -24, -14, -6, -6)[file]
                else -> -30 - 12 * min(rank - 2, 4)
            }
            // The endgame king ranges from 28 - 9 = 19 in the center down to 28 - 63 = -35 in a
            // corner.
            egPst[KING][sq] = 28 - centralDist * 9
        }
    }

    /** Returns the score in centipawns from the side-to-move's perspective. */
    fun evaluate(pos: Board): Int {
        val bishops = IntArray(2)
        // These tallies feed the second pass; ranks start at 8 and -1 so the first pawn on a file
        // always replaces them.
        val pawnOnFile = Array(2) { IntArray(8) }     // pawn count per file
        val minPawnRank = Array(2) { IntArray(8) { 8 } }
        val maxPawnRank = Array(2) { IntArray(8) { -1 } }

        var mg = 0
        var eg = 0
        var phase = 0

        val b = pos.squares
        for (sq in 0 until 64) {
            val p = b[sq]
            if (p == EMPTY) continue
            val type = p and 7
            val color = p shr 3
            // XOR with 56 flips the rank and keeps the file, so a black pawn on e7 (52) reads the
            // table at 52 xor 56 = 12, which is e2 from white's side.
            val idx = if (color == WHITE) sq else sq xor 56   // mirror for black
            val sign = if (color == WHITE) 1 else -1

            mg += sign * (mgValue[type] + mgPst[type][idx])
            eg += sign * (egValue[type] + egPst[type][idx])
            // Only knights, bishops, rooks and queens add phase, and the full starting set sums to
            // 4 + 4 + 8 + 8 = 24.
            phase += phaseWeight[type]

            when (type) {
                BISHOP -> bishops[color]++
                PAWN -> {
                    val file = sq and 7
                    val rank = sq shr 3
                    pawnOnFile[color][file]++
                    minPawnRank[color][file] = min(minPawnRank[color][file], rank)
                    maxPawnRank[color][file] = max(maxPawnRank[color][file], rank)
                }
            }
        }

        // Bishop pair: encourage keeping (and accepting) it.
        for (color in 0..1) {
            val sign = if (color == WHITE) 1 else -1
            if (bishops[color] >= 2) {
                mg += sign * 30
                eg += sign * 45
            }
        }

        // Pawn structure + rooks on open files.
        for (sq in 0 until 64) {
            val p = b[sq]
            val type = p and 7
            // Every type except pawns and rooks is skipped here.
            if (type != PAWN && type != ROOK) continue
            val color = p shr 3
            val enemy = color xor 1
            val sign = if (color == WHITE) 1 else -1
            val file = sq and 7
            val rank = sq shr 3

            if (type == ROOK) {
                if (pawnOnFile[color][file] == 0) {
                    val open = pawnOnFile[enemy][file] == 0
                    // On a file with no own pawns, the bonus is 18 when no enemy pawn is there
                    // either and 8 when enemy pawns remain; the endgame term is half, so 9 or 4.
                    val bonus = if (open) 18 else 8
                    mg += sign * bonus
                    eg += sign * (bonus / 2)
                }
            } else { // PAWN
                // Edge files check only their single neighbour.
                val isolated = (file == 0 || pawnOnFile[color][file - 1] == 0) &&
                    (file == 7 || pawnOnFile[color][file + 1] == 0)
                if (isolated) {
                    mg -= sign * 10
                    eg -= sign * 14
                }
                // Passed: no enemy pawn on this or an adjacent file ahead of it.
                var passed = true
                val lo = max(0, file - 1)
                val hi = min(7, file + 1)
                for (f in lo..hi) {
                    if (pawnOnFile[enemy][f] == 0) continue
                    if (color == WHITE) {
                        // For white, any enemy pawn on a nearby file at a higher rank blocks;
                        // black mirrors this with the lowest enemy rank. An enemy pawn on the same
                        // rank does not block.
                        if (maxPawnRank[enemy][f] > rank) passed = false
                    } else {
                        if (minPawnRank[enemy][f] < rank) passed = false
                    }
                    if (!passed) break
                }
                if (passed) {
                    // Ranks are counted from the pawn's own side, so a white pawn on rank 5 takes
                    // passedPawnMg[5] = 35 and passedPawnEg[5] = 70.
                    val advance = if (color == WHITE) rank else 7 - rank
                    mg += sign * passedPawnMg[advance]
                    eg += sign * passedPawnEg[advance]
                }
            }
        }

        // Doubled pawns.
        for (color in 0..1) {
            val sign = if (color == WHITE) 1 else -1
            for (file in 0..7) {
                val count = pawnOnFile[color][file]
                if (count > 1) {
                    // Three pawns on one file cost 12 * 2 = 24 middlegame and 18 * 2 = 36 endgame.
                    mg -= sign * 12 * (count - 1)
                    eg -= sign * 18 * (count - 1)
                }
            }
        }

        // Tapered blend: phase 24 = middlegame, 0 = bare endgame.
        val mgPhase = min(phase, 24)
        val egPhase = 24 - mgPhase
        // With phase 12, mg and eg each weigh 12/24, giving their average; integer division
        // truncates toward zero.
        val blended = (mg * mgPhase + eg * egPhase) / 24
        val scored = if (pos.isInsufficientMaterial()) 0 else blended // dead drawn endings
        // Both branches give the mover +8: white gets scored + 8, and black gets -scored + 8.
        return if (pos.sideToMove == WHITE) scored + 8 else -(scored - 8) // small tempo bonus
    }
}
