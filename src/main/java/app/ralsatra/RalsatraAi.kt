/*
 * Scores candidate moves and checks shot lines against piece positions in a RalsatraState
 * snapshot, dividing fixed-point coordinates by 65536. perturb adds Gaussian noise from the
 * instance's unseeded Random. isPathBlocked and score are stateless companion functions. score
 * weighs coin counts, rule events, keeping the turn and how close coins lie to the BoardConstants2
 * pockets.
 */
package app.ralsatra

import java.util.Random
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Ralsatra AI helpers: shot scoring, path checks and random shot jitter.
 */
class RalsatraAi(
    val difficulty: Difficulty,
) {
    var moveCount = 0

    val random =
        Random()

    val timeBudget = 900L

    /** Jitters a shot's angle (wrapped to 16 bits) and power (kept in 30..1000). */
    fun perturb(
        shot: Piece,
        angleSpread: Double,
        powerSpread: Double,
    ): Piece =
        Piece(
            shot.position,
            (((random.nextGaussian() * angleSpread).roundToInt() + shot.angle) and 0xffff),
            ((random.nextGaussian() * powerSpread).roundToInt() + shot.power).coerceIn(30, 1000),
        )

    companion object {
        /** True when a piece on the board other than [skip] comes within two radii of the segment. */
        fun isPathBlocked(
            snapshot: RalsatraState,
            fromX: Double,
            fromY: Double,
            toX: Double,
            toY: Double,
            skip: Int,
            radius: Double,
        ): Boolean {
            val dx = toX - fromX
            val dy = toY - fromY
            val lengthSq = dy * dy + dx * dx
            // A segment shorter than one unit counts as clear, which also keeps the division by
            // lengthSq below away from zero.
            if (lengthSq < 1.0) return false

            for (piece in 0 until 19) {
                // Pieces flagged occupied are skipped. For the others, x is read from pocketedAt
                // and y from pieceTimes.
                if (piece != skip && !snapshot.occupied[piece]) {
                    val px = snapshot.pocketedAt[piece] / 65536.0
                    val py = snapshot.pieceTimes[piece] / 65536.0
                    // closest point of the segment to the piece
                    val t = (((py - fromY) * dy + (px - fromX) * dx) / lengthSq).coerceIn(0.0, 1.0)
                    val ex = dx * t + fromX - px
                    val ey = t * dy + fromY - py
                    val minDistance = 2 * radius
                    // The 0.9 factor on the squared limit makes the threshold about 0.95 of the
                    // two-radius contact distance.
                    if (ey * ey + ex * ex < minDistance * minDistance * 0.9) return true
                }
            }
            return false
        }

        fun score(before: RalsatraState, move: Move): Double {
            val side = before.seat % 2

            val after = move.state

            val winner = after.winner
            if (winner >= 0) return if (winner == side) 1.0e6 else -1.0e6

            val other = 1 - side
            // Each own coin gained adds 100 and each opponent coin gained subtracts 70. For
            // example, gaining one own coin while fouling the striker gives 100 - 220 = -120.
            var total = 0.0 + (after.countColor(side) - before.countColor(side)) * 100.0 -
                (after.countColor(other) - before.countColor(other)) * 70.0

            for (event in move.events) {
                if (event is StrikerFoul) {
                    total -= 220.0
                } else if (event is QueenCovered) {
                    total += 260.0
                } else if (event is QueenPocketed) {
                    total += 70.0
                } else if (event is QueenReturned) {
                    // A returned queen is penalised only when it was pending before the move.
                    if (before.queenStatus == CoinStatus.PENDING) total -= 90.0
                } else if (event is LastCoinReturned) {
                    total -= 60.0
                }
            }

            val keepsTurn = after.seat % 2 == side

            if (keepsTurn) total += 35.0

            val ownColor = BoardConstants2.colorOfSide(side)

            var ownNear = 0.0
            var otherNear = 0.0

            // reward pieces lying close to a pocket
            for (piece in 1 until 19) {
                if (after.occupied[piece]) continue

                var nearest = Double.MAX_VALUE

                for (corner in 0 until 4) nearest = min(
                    nearest,
                    hypot(
                        (after.pocketedAt[piece] - BoardConstants2.cornerX[corner]) / 65536.0,
                        (after.pieceTimes[piece] - BoardConstants2.cornerY[corner]) / 65536.0,
                    ),
                )

                // Closeness falls linearly from 1 at a pocket centre to 0 at 220 units, so a coin
                // 110 units away scores 0.5.
                val closeness = max(0.0, 1.0 - nearest / 220.0)

                if (BoardConstants2.colorOfPiece(piece) == ownColor) {
                    ownNear += closeness
                } else {
                    otherNear += closeness
                }
            }
            // When the turn is kept, only own coins count, at 10 each. Otherwise own coins count 4
            // and opponent coins subtract 8.
            return total + (if (keepsTurn) ownNear * 10.0 else ownNear * 4.0 -
                    otherNear * 8.0)
        }
    }
}
