/*
 * Finds the impacts and pocketed pieces of one move from its position snapshots, all inside the
 * constructor. For each body it compares the velocity before and after every inner snapshot, and
 * turns large changes into hit or cushion impacts. Each PocketShot event adds a pocket impact at
 * the piece's last seen position. All impacts are then sorted, and close ones of the same kind are
 * merged into impacts. A separate pass builds one Difficulty2 per PocketShot into pieces.
 */
package app.dradato

import app.ralsatra.*
import app.ralsatra.BoardConstants2
import app.ralsatra.CushionConstants
import app.ralsatra.Move
import app.ralsatra.PocketShot
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Board impacts and pocketed pieces of one [Move], derived from its snapshot positions.
 * Snapshot times are in ticks of 600 per second; coordinates are fixed point (1/65536).
 */
class ImpactTimeline(
    val turnIndex: Int,
    val gameState: Move,
    val seatIndex: Int,
    val startTimeMs: Long,
) {
    val positions = gameState.snapshots
    val pieces: List<Difficulty2>
    val frameCount = ((gameState.seconds * 1000) / 600).toInt()
    /**
     * Sorted by time, then by kind ordinal, with same-kind impacts within 28 ms already merged.
     */
    val impacts: List<RalsatraImpact>

    // ---------------------------------------------------------------------
    // Impacts, from the positions.
    // ---------------------------------------------------------------------
    init {
        val found = ArrayList<RalsatraImpact>()
        val reach = BoardConstants2.boardSize / 65536.0
        for (body in 0 until 20) {
            // Body 19 uses pocketEdge and every other body uses cornerOffset; the same choice sets
            // the touch distance used further down.
            val pad = (if (body == 19) BoardConstants2.pocketEdge else BoardConstants2.cornerOffset) / 65536.0
            // Starts far below any frame index, so a body's first contact is never dropped by the
            // adjacency check.
            var last = -10
            // Each test needs a previous and a next snapshot, so the first and last snapshots are
            // never tested, and fewer than three snapshots give no impacts.
            for (i in 1 until positions.size - 1) {
                val prev = positions[i - 1]; val now = positions[i]; val next = positions[i + 1]
                // The body's bit must be set in all three snapshots, otherwise the velocities
                // would mix in a frame without the body.
                if (now.occupied and prev.occupied and next.occupied shr body and 1 == 0) continue
                val dt1 = (now.time - prev.time) / 600.0
                val dt2 = (next.time - now.time) / 600.0
                // Repeated or backward timestamps would divide by zero or flip the sign of the
                // velocity.
                if (dt1 <= 0.0 || dt2 <= 0.0) continue
                // Coordinates are interleaved, so body 3 reads x from index 6 and y from index 7.
                val ax = body * 2; val ay = ax + 1
                val x0 = prev.coords[ax] / 65536.0; val y0 = prev.coords[ay] / 65536.0
                val x1 = now.coords[ax] / 65536.0;  val y1 = now.coords[ay] / 65536.0
                val x2 = next.coords[ax] / 65536.0; val y2 = next.coords[ay] / 65536.0
                val in1x = (x1 - x0) / dt1; val in1y = (y1 - y0) / dt1
                val out1x = (x2 - x1) / dt2; val out1y = (y2 - y1) / dt2
                val bendX = out1x - in1x; val bendY = out1y - in1y
                val bend = hypot(bendX, bendY)
                val speed = hypot(in1x, in1y)
                // The threshold grows with the time span and the incoming speed, so small drift
                // between widely spaced snapshots is not taken as a contact.
                val contact = !(bend < (dt1 + dt2) * (CushionConstants.offset + CushionConstants.factor * speed) * 1.6 + 120.0)
                if (!contact) continue
                // A contact spread over adjacent snapshots is counted once, at its first snapshot.
                if (i - last <= 1) continue
                // near a wall and moving into it
                val half = (abs(in1y) + abs(in1x)) * dt1 + (pad + 6.0)
                // This only counts as a wall contact when the bend points away from that wall.
                // Example: with in1x = 300, in1y = 0, dt1 = 0.1 and pad = 20, the margin is 30 +
                // 26 = 56, so x1 = 40 with bendX > 0 sets atX.
                val atX = x1 < half && bendX > 0 || x1 > reach - half && bendX < 0
                val atY = y1 < half && bendY > 0 || y1 > reach - half && bendY < 0
                // touching another body makes it a hit rather than a cushion
                val touching = (atX || atY) && (0 until 20).any { o ->
                        o != body && now.occupied shr o and 1 == 1 && hypot(
                            now.coords[o * 2] / 65536.0 - x1,
                            now.coords[o * 2 + 1] / 65536.0 - y1
                        ) < pad + (if (o == 19) BoardConstants2.pocketEdge else BoardConstants2.cornerOffset) / 65536.0 + 10.0
                    }
                // Strength is bend / 3000 clamped to 0.05..1, so a bend of 1500 gives 0.5 and 100
                // gives 0.05.
                found += RalsatraImpact(
                    timeMs = (now.time * 1000.0 / 600.0).toInt(),
                    kind = if (!atX && !atY || touching) Board.HIT else Board.CUSHION,
                    strength = (bend / 3000.0).coerceIn(0.05, 1.0).toFloat(),
                    x = x1.toFloat(), y = y1.toFloat(),
                    body = body, bodies = 1
                )
                last = i
            }
        }

        // If the piece is never seen before the event, the pocket corner is the position and the
        // speed defaults to 600.
        val pockets = gameState.events.filterIsInstance<PocketShot>()
        for (e in pockets) {
            val ar = BoardConstants2.cornerX[e.pocket] / 65536.0; val ay2 = BoardConstants2.cornerY[e.pocket] / 65536.0
            var speed = 600.0
            var px = ar; var py = ay2
            for (i in 1 until positions.size) {
                // Only snapshots up to the event time count, so the speed comes from the last step
                // before the pocket.
                if (positions[i].time > e.time) break
                val prev = positions[i - 1]; val now = positions[i]
                if (now.occupied and prev.occupied shr e.piece and 1 == 1) {
                    val dt = (now.time - prev.time) / 600.0
                    if (dt > 0) speed = hypot(now.coords[e.piece * 2] / 65536.0 - prev.coords[e.piece * 2] / 65536.0,
                        now.coords[e.piece * 2 + 1] / 65536.0 - prev.coords[e.piece * 2 + 1] / 65536.0) / dt
                    px = now.coords[e.piece * 2] / 65536.0; py = now.coords[e.piece * 2 + 1] / 65536.0
                }
            }
            // Strength is 0.35 + speed / 2500, so speed 600 gives 0.59, and 2000 clamps to 1.0.
            found += RalsatraImpact(
                timeMs = (e.time * 1000.0 / 600.0).toInt(),
                kind = Board.POCKET,
                strength = (0.35 + speed / 2500.0).coerceIn(0.35, 1.0).toFloat(),
                x = px.toFloat(), y = py.toFloat(), body = e.piece, bodies = 1
            )
        }

        // Chronological.  Impacts of the same kind within 28 ms merge into one,
        // keeping the stronger one at the earlier time; pockets never merge.
        found.sortWith(compareBy({ it.timeMs }, { it.kind.ordinal }))
        val merged = ArrayList<RalsatraImpact>()
        for (e in found) {
            // This searches all merged entries, not just the last one. The kept time stays the
            // earliest, so cushions at 100 ms, 120 ms and 125 ms all merge into one at 100 ms with
            // bodies = 3.
            val lastIndex = merged.indexOfLast { it.kind == e.kind && e.timeMs - it.timeMs <= 28 && it.kind != Board.POCKET }
            if (lastIndex >= 0) {
                val prev = merged[lastIndex]
                // The stronger impact keeps its own body, position and strength.
                merged[lastIndex] = if (e.strength > prev.strength) e.copy(timeMs = prev.timeMs, bodies = prev.bodies + 1) else prev.copy(bodies = prev.bodies + 1)
                continue
            }
            merged += e
        }
        impacts = merged

        // This repeats the last-seen-position search in Float, with the corner as the fallback.
        pieces =  pockets .map {
            val ar = BoardConstants2.cornerX[it.pocket] / 65536f; val ay2 = BoardConstants2.cornerY[it.pocket] / 65536f
            var px = ar; var py = ay2
            for (frame in positions) {
                if (frame.time > it.time) break
                if (frame.occupied  shr it.piece and 1 == 1) {
                    px = frame.coords[it.piece * 2] / 65536f; py = frame.coords[it.piece * 2 + 1] / 65536f
                }
            }
            // Integer division truncates, so 601 ticks become 1001 ms.
            val timeMs = (it.time * 1000L / 600L).toInt()
            Difficulty2(px, it.piece, py, it.pocket, timeMs)
        }
    }
}
