/*
 * Chooses the next shot for the seat to move by a search in three stages. It first builds
 * geometric candidates that aim the striker, from evenly spaced positions, at a contact point
 * behind each pocketable coin toward each corner, then keeps the best-scoring ones and adds random
 * shots. Each candidate is simulated and ranked while the time budget lasts, and the top four may
 * be re-ranked by rollouts of perturbed copies. cfg.moveCount counts every simulation run during
 * the search.
 */
package app.dradato

import app.ralsatra.*
import app.ralsatra.BoardConstants2
import app.ralsatra.RalsatraAi
import app.ralsatra.RalsatraState
import app.ralsatra.CoinStatus
import app.ralsatra.Color2
import app.ralsatra.Move
import app.ralsatra.PowerCurve
import app.ralsatra.ScoredShot
import app.ralsatra.Shot
import app.ralsatra.ShotPhysics
import app.ralsatra.TableSide
import kotlin.math.roundToInt

internal class AiShotPlanner(
    private val settings: GameSession,
    private val game: RalsatraState,
) {
    fun plan(): Shot {
        val cfg = settings.ai
        // Deadline in nanoTime terms: timeBudget is multiplied by 1_000_000, so it is read as
        // milliseconds.
        val budgetNs = System.nanoTime() + cfg.timeBudget * 1_000_000L
        val player = game.seat
        val ownColor = BoardConstants2.colorOfSide(player % 2)
        // Coins not marked occupied are targets when they are the seat's colour, or the queen
        // while queenStatus is ON_BOARD; indices 0 through 18 are scanned.
        val pocketable = ArrayList<Int>().apply {
            for (i in 0 until 19) if (!game.occupied[i]) {
                val c = BoardConstants2.colorOfPiece(i)
                if (c == ownColor || (c == Color2.QUEEN && game.queenStatus == CoinStatus.ON_BOARD)) add(i)
            }
        }
        // With moveCount 4 each seat uses its own side; otherwise seat 0 plays from BOTTOM and
        // every other seat from TOP. The base also centres the allowed angle window below.
        val base = BoardConstants2.sideBaseOffset(
            if (game.moveCount == 4) TableSide.values()[player]
            else if (player == 0) TableSide.BOTTOM else TableSide.TOP
        )
        val radius = BoardConstants2.PIECE_RADIUS_BITS / 65536.0
        // Aim point lies this far behind the coin centre, on the line from the corner through the
        // coin.
        val cornerReach = (BoardConstants2.PIECE_RADIUS_BITS + BoardConstants2.pocketEdge) / 65536.0
        val scored = ArrayList<ScoredShot>()
        // Try every striker position against every pocketable coin and corner pocket.
        repeat(cfg.difficulty.angleSteps) { step ->
            val rawPosition = if (cfg.difficulty.angleSteps == 1) 5_000 else step * 10_000 / (cfg.difficulty.angleSteps - 1)
            val position = ShotPhysics.aimShot(game, Shot(rawPosition, base, 500)).position
            val start = ShotPhysics.cushionPoint(game, position)
            val sx = start[0] / 65536.0
            val sy = start[1] / 65536.0
            for (victim in pocketable) {
                val ox = game.pocketedAt[victim] / 65536.0
                val oy = game.pieceTimes[victim] / 65536.0
                for (corner in 0..3) {
                    val hx = BoardConstants2.cornerX[corner] / 65536.0
                    val hy = BoardConstants2.cornerY[corner] / 65536.0
                    val ix = hx - ox
                    val iy = hy - oy
                    val len = Math.hypot(ix, iy)
                    // Skips coins within one unit of the corner, where the direction cannot be
                    // normalised.
                    if (len < 1.0) continue
                    val tx = ox - (ix / len) * cornerReach
                    val ty = oy - (iy / len) * cornerReach
                    val bx = tx - sx
                    val by = ty - sy
                    val bl = Math.hypot(bx, by)
                    if (bl < 1.0) continue
                    // Cosine between the coin-to-corner and striker-to-contact directions; pairs
                    // below 0.25 are dropped.
                    val cut = (ix * bx + iy * by) / (len * bl)
                    if (cut < 0.25) continue
                    // Converts the striker direction to 16-bit turn units: atan2 of π/2 becomes
                    // 16_384.
                    val angle = Math.round(kotlin.math.atan2(by, bx) / (Math.PI * 2.0) * 65536).toInt().and(0xFFFF)
                    // Signed wrap-around difference from base in -32_768..32_767; e.g. angle 100
                    // against base 65_500 gives 136.
                    val deviation = ((angle - base + 32_768) and 0xFFFF) - 32_768
                    if (kotlin.math.abs(deviation) > 15_838) continue
                    val blocked = RalsatraAi.isPathBlocked(game, sx, sy, tx, ty, victim, radius) ||
                        RalsatraAi.isPathBlocked(game, ox, oy, hx, hy, victim, radius)
                    val potBonus = if (victim == 0) 5.0 else 0.0
                    // Rewards straight cuts and short travel, subtracts 30 if either leg is
                    // blocked and adds 5 for coin 0, so blocked shots stay in the list.
                    val score = cut * 40.0 - (bl + len) * 0.02 - (if (blocked) 30.0 else 0.0) + potBonus
                    val effort = PowerCurve.scaleLength(maxOf(0.0, len + 45.0))
                    // Dividing by the cut, floored at 0.2, gives thinner cuts more power.
                    val power = effort / (maxOf(cut, 0.2) * PowerCurve.curveScale)
                    val distance = maxOf(0.0, bl) + PowerCurve.curve(power)
                    val fraction = (PowerCurve.scaleLength(distance) / PowerCurve.curveRange).coerceIn(0.0, 1.0)
                    // Positive root of 0.65 * f^2 + 0.35 * f = fraction
                    val root = (-0.35 + kotlin.math.sqrt(0.35 * 0.35 + 4.0 * 0.65 * fraction)) / (2.0 * 0.65)
                    // e.g. fraction 1.0 gives root 1.0 and force 1_000; fraction 0 gives force 0.
                    val force = Math.round(root * 1_000.0).toInt().coerceIn(0, 1_000).toDouble()
                    // Each geometric candidate is added twice, at the computed force and 22%
                    // harder, clamped to 120..1_000.
                    for (forceScale in doubleArrayOf(1.0, 1.22)) {
                        scored.add(ScoredShot(Shot(position, angle, (force * forceScale).roundToInt().coerceIn(120, 1_000)), score))
                    }
                }
            }
        }
        if (scored.size > 1) scored.sortWith(compareByDescending { it.score })
        val candidateDepth = cfg.difficulty.topCount
        val candidates = ArrayList(scored.take(candidateDepth))
        // Random shots take position 0..10_000, an angle within ±15_838 of base like the filter
        // above, and force 350..1_000; their zero score leaves ranking to the simulation.
        repeat(cfg.difficulty.randomCount) {
            val rng = cfg.random
            candidates.add(
                ScoredShot(
                    Shot(
                        rng.nextInt(10_001),
                        (rng.nextInt(31_677) + base - 15_838) and 0xFFFF,
                        rng.nextInt(651) + 350,
                    ),
                    0.0,
                )
            )
        }
        // The reset lets the deadline check below pass the first simulation, so at least one
        // candidate is ranked when any exist.
        cfg.moveCount = 0
        val ranked = ArrayList<Pair<Shot, Double>>()
        for (candidate in candidates) {
            if (cfg.moveCount > 0 && System.nanoTime() > budgetNs) break
            val state = ShotPhysics.simulateShot(game, candidate.shot, record = false)
            cfg.moveCount++
            ranked.add(candidate.shot to (RalsatraAi.evaluate(game, state) + candidate.score))
        }
        if (ranked.size > 1) ranked.sortWith(compareByDescending { it.second })
        // Falls back to the middle position along base at force 600 when nothing was ranked.
        var selected = ranked.firstOrNull()?.first ?: Shot(5_000, base, 600)
        // If the deadline passes before any rollout, the simulation's top shot stays selected.
        if (cfg.difficulty.rollouts > 0 && ranked.size > 1) {
            var bestValue = Double.NEGATIVE_INFINITY
            for ((shot, _) in ranked.take(4)) {
                if (System.nanoTime() > budgetNs) break
                var total = 0.0
                repeat(cfg.difficulty.rollouts) {
                    val simulated = ShotPhysics.simulateShot(game, cfg.perturb(shot, cfg.difficulty.aimJitter, cfg.difficulty.angleJitter), false)
                    cfg.moveCount++
                    total += RalsatraAi.evaluate(game, simulated)
                }
                val average = total / cfg.difficulty.rollouts
                if (average > bestValue) {
                    bestValue = average
                    selected = shot
                }
            }
        }
        // The chosen shot goes through perturb with the same jitter settings, then aimShot.
        return ShotPhysics.aimShot(game, cfg.perturb(selected, cfg.difficulty.aimJitter, cfg.difficulty.angleJitter))
    }
}
