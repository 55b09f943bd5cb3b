package app.ralsatra

/*
 * 20-body simulation of one ralsatra shot: 19 board pieces plus the striker.
 *
 * **Integer-only.** Positions and velocities are fixed-point `long`
 * values. Trig comes from [unitVector] (CORDIC) and square roots from
 * [sqrtLong]. No `sqrt`, no `sin`, no `cos`, so the simulation is
 * bit-for-bit deterministic across platforms.
 *
 * Pipeline: [initialState] → [aimShot] (clamp + striker placement) →
 * [simulateShot] (full physics and rules, optional snapshot capture).
 */
object ShotPhysics {

    /**
     * Striker centre on the shooting seat's baseline; [angle] is the
     * position 0..10000 along that baseline.
     */
    fun cushionPoint(state: RalsatraState, angle: Int): LongArray {
        val side = if (state.moveCount == 4) Side.values()[state.seat] else if (state.seat == 0) Side.BOTTOM else Side.TOP
        val u = angle.coerceIn(0, 10_000)
        return when (side) {
            Side.BOTTOM -> longArrayOf(BoardConstants2.strikerRow + (BoardConstants2.boardTop - BoardConstants2.strikerRow) * u / 10_000, BoardConstants2.boardSize - BoardConstants2.baselineY)
            Side.RIGHT -> longArrayOf(BoardConstants2.boardSize - BoardConstants2.baselineY, BoardConstants2.strikerRow + (BoardConstants2.boardTop - BoardConstants2.strikerRow) * u / 10_000)
            Side.TOP -> longArrayOf(BoardConstants2.strikerRow + (BoardConstants2.boardTop - BoardConstants2.strikerRow) * u / 10_000, BoardConstants2.baselineY)
            Side.LEFT -> longArrayOf(BoardConstants2.baselineY, BoardConstants2.strikerRow + (BoardConstants2.boardTop - BoardConstants2.strikerRow) * u / 10_000)
        }
    }

    /**
     * True iff a piece of radius [radius] placed centre-at ([x], [y]) would
     * fit on the board:
     *   - inside the cushion line (`radius..boardSize - radius`)
     *   - clear of every pocket disk
     *   - clear of every on-board ball (with a small margin) except [ignoreIndex]
     *
     * Used by both striker placement ([canPocket]) and re-spotting
     * ([placeBall]) so the rule has one source of truth.
     */
    fun isPathClear(
        xs: LongArray,
        ys: LongArray,
        occupied: BooleanArray,
        x: Long,
        y: Long,
        radius: Long,
        ignoreIndex: Int,
    ): Boolean {
        val ok = x >= radius && y >= radius && x <= BoardConstants2.boardSize - radius && y <= BoardConstants2.boardSize - radius
        if (!ok) return false
        for (pocket in 0 until 4) {
            val dx = x - BoardConstants2.cornerX[pocket]
            val dy = y - BoardConstants2.cornerY[pocket]
            if (dx * dx + dy * dy < BoardConstants2.pocketCenter * BoardConstants2.pocketCenter) return false
        }
        for (other in 0 until 19) {
            if (other == ignoreIndex || occupied[other]) continue
            val dx = xs[other] - x
            val dy = ys[other] - y
            val rr = radius + BoardConstants2.cornerOffset + 16384L
            if (dx * dx + dy * dy < rr * rr) return false
        }
        return true
    }

    // CORDIC arctangent table.
    private val cordicAngles: LongArray = longArrayOf(
        536870912L, 316933406L, 167458907L, 85004756L, 42667331L, 21354465L, 10679838L,
        5340245L, 2670163L, 1335087L, 667544L, 333772L, 166886L, 83443L, 41722L, 20861L, 10430L, 5215L, 2608L,
        1304L, 652L, 326L, 163L, 81L, 41L, 20L, 10L, 5L, 3L, 1L,
    )

    /**
     * Compute a fixed-point unit vector with a simple integer CORDIC.
     */
    private fun unitVector(angle: Int): LongArray {
        // CORDIC works in [-π/2, π/2]. The angle (0..65535 for a full turn)
        // is shifted left by 16, so π/2 = 2^30, then wrapped to signed.
        var a = (angle and 0xFFFF).toLong() shl 16
        if (a >= 0x80000000L) a -= 0x100000000L

        // CORDIC internals run in Q30 (so cosK * 2^30 fits in long).
        // K = product of (1/√(1+φᵢ²)) for the standard 30-iteration
        // sequence ≈ 0.60725293 → 0.60725293 * 2^30 ≈ 652032874.
        var cos = CosKQ30 // K_Q30
        var sin = 0L

        val mirror: Boolean
        if (a > 0x40000000L) { mirror = true; a -= 0x80000000L }
        else if (a < -0x40000000L) { mirror = true; a += 0x80000000L }
        else mirror = false

        for (i in 0 until 30) {
            val dx = cos shr i
            val dy = sin shr i
            if (a >= 0) {
                cos -= dy
                sin += dx
                a -= cordicAngles[i]
            } else {
                cos += dy
                sin -= dx
                a += cordicAngles[i]
            }
        }

        if (mirror) { cos = -cos; sin = -sin }

        // Round from Q30 down to Q16 (unit length = 65536).
        val x = (cos + (1L shl 13)) shr 14
        val y = (sin + (1L shl 13)) shr 14
        return longArrayOf(x, y)
    }

    private const val CosKQ30: Long = 652032874L // 0.60725293 * 2^30

    // Integer square root (floor), bit by bit; 0 for values <= 0.
    private fun sqrtLong(value: Long): Long {
        if (value <= 0L) return 0L
        var n = value
        var bit = 1L shl 62
        while (bit > n) bit = bit shr 2
        var result = 0L
        while (bit != 0L) {
            val trial = result + bit
            if (n >= trial) {
                n -= trial
                result = (result shr 1) + bit
            } else {
                result = result shr 1
            }
            bit = bit shr 2
        }
        return result
    }

    // Number of pocketed pieces in the colour of [seat].
    private fun countGroupBalls(occupied: BooleanArray, seat: Int): Int {
        val target = BoardConstants2.colorOfSide(seat)
        var n = 0
        for (i in 1 until 19) {
            if (occupied[i] && BoardConstants2.colorOfPiece(i) == target) n++
        }
        return n
    }

    fun canPocket(state: RalsatraState, angle: Int): Boolean {
        val p = cushionPoint(state, angle)
        return isPathClear(
            state.pocketedAt,
            state.pieceTimes,
            state.occupied,
            p[0],
            p[1],
            BoardConstants2.pocketEdge,
            -1,
        )
    }

    fun initialState(playerCount: Int): RalsatraState {
        require(playerCount == 2 || playerCount == 4) { "playerCount must be 2 or 4" }
        // Offsets of the inner hexagon around the centre.
        val ringX = LongArray(6)
        val ringY = LongArray(6)
        for (i in 0 until 6) {
            val angle = 0x10000 * i / 6
            val u = unitVector(angle)
            ringX[i] = u[0] * BoardConstants2.lineOffset / 65536L
            ringY[i] = u[1] * BoardConstants2.lineOffset / 65536L
        }
        val firstColor = ArrayList<LongArray>()
        val secondColor = ArrayList<LongArray>()
        for (i in 0 until 6) {
            BoardConstants2.addSegment(firstColor, secondColor, i % 2 == 0, ringX[i], ringY[i])
        }
        for (i in 0 until 6) {
            BoardConstants2.addSegment(firstColor, secondColor, i % 2 == 0, ringX[i] * 2, ringY[i] * 2)
        }
        for (i in 0 until 6) {
            val next = (i + 1) % 6
            BoardConstants2.addSegment(firstColor, secondColor, i % 2 == 0, ringX[i] + ringX[next], ringY[i] + ringY[next])
        }

        // Index 0 is the queen at the centre, 1..9 and 10..18 the two colours.
        val positions = Array(19) { LongArray(2) }
        positions[0] = longArrayOf(BoardConstants2.halfBoardSize, BoardConstants2.halfBoardSize)
        for (i in 0 until 9) {
            positions[i + 1] = firstColor[i]
            positions[i + 10] = secondColor[i]
        }
        val xs = LongArray(19) { positions[it][0] }
        val ys = LongArray(19) { positions[it][1] }

        return RalsatraState(
            moveCount = playerCount,
            pocketedAt = xs,
            pieceTimes = ys,
            occupied = BooleanArray(19),
            seat = 0,
            queenStatus = CoinStatus.ON_BOARD,
            pieceLimit = -1,
            winner = -1,
            shot = 0,
        )
    }

    /**
     * Place ball [index] at board centre. If the centre is blocked, try
     * rings of growing radius around it (6·ring spots per ring) and take
     * the first clear spot; if none is clear, fall back to the centre.
     *
     * Mutates the coordinate arrays in place.
     */
    fun placeBall(xs: LongArray, ys: LongArray, occupied: BooleanArray, index: Int) {
        val cx = BoardConstants2.halfBoardSize
        val cy = BoardConstants2.halfBoardSize
        if (!isPathClear(xs, ys, occupied, cx, cy, BoardConstants2.cornerOffset, index)) {
            for (ring in 1..30) {
                val r = BoardConstants2.cornerOffset * ring
                for (step in 0 until 6 * ring) {
                    val a = 0x10000 * step / (6 * ring)
                    val u = unitVector(a)
                    val px = cx + u[0] * r / 65536L
                    val py = cy + u[1] * r / 65536L
                    if (isPathClear(xs, ys, occupied, px, py, BoardConstants2.cornerOffset, index)) {
                        xs[index] = px
                        ys[index] = py
                        return
                    }
                }
            }
        }
        xs[index] = cx
        ys[index] = cy
    }

    fun aimShot(state: RalsatraState, shot: Piece): Piece {
        var pos = shot.position.coerceIn(0, 10_000)

        // Snap to the nearest baseline position where the striker fits.
        // We step in 25-unit increments (0.25% of the baseline) and search
        // outward in both directions.
        if (!canPocket(state, pos)) {
            var bestPos = -1
            for (r in 25..10000 step 25) {
                if (bestPos >= 0) break
                for (s in intArrayOf(pos + r, pos - r)) {
                    if (s in 0..10_000 && canPocket(state, s)) {
                        bestPos = s
                        break
                    }
                }
            }
            if (bestPos >= 0) pos = bestPos
        }

        val side = if (state.moveCount == 4) Side.values()[state.seat] else if (state.seat == 0) Side.BOTTOM else Side.TOP
        val base = BoardConstants2.baseOffset(side)
        val aimDeltaUnsigned = (shot.angle - base) and 0xFFFF
        val aimDelta = if (aimDeltaUnsigned >= 0x8000) aimDeltaUnsigned - 0x10000 else aimDeltaUnsigned
        val clamped = aimDelta.coerceIn(-15838, 15838)
        val angle = (base + clamped) and 0xFFFF
        val force = shot.power.coerceIn(30, 1000)
        return Piece(pos, angle, force)
    }

    /**
     * Simulate one shot. Returns a [Move] containing the resulting
     * state + the recorded physics trace for replay.
     *
     * If [record] is true, the returned [Move.snapshots] contains a
     * snapshot every 10 ticks plus the first and last state (so a
     * 12 000-tick worst-case shot fits in about 1 200 slots).
     */
    fun simulateShot(state: RalsatraState, shot: Piece, record: Boolean): Move {
        check(state.winner < 0) { "game is over" }
        val aimed = aimShot(state, shot)

        // Per-shot scratch arrays, mutated in place.
        val sim = BallSimulator()
        val x = sim.x
        val y = sim.y
        val vx = sim.vx
        val vy = sim.vy
        val radius = sim.radius
        val mass = sim.mass
        val active = sim.active

        for (i in 0 until 19) {
            x[i] = state.pocketedAt[i]
            y[i] = state.pieceTimes[i]
            radius[i] = BoardConstants2.cornerOffset
            mass[i] = 55L
            active[i] = !state.occupied[i]
        }

        // Place striker.
        val sp = cushionPoint(state, aimed.position)
        x[19] = sp[0]
        y[19] = sp[1]
        radius[19] = BoardConstants2.pocketEdge
        mass[19] = 150L
        active[19] = true

        // Initial striker speed grows quadratically with the force.
        val forceLong = aimed.power.toLong()
        val speed0 = (650L * forceLong * forceLong + 350000L * forceLong) * BoardConstants2.pocketRadius / 1_000_000_000L
        val aim = unitVector(aimed.angle)
        vx[19] = aim[0] * speed0 / 65536L
        vy[19] = speed0 * aim[1] / 65536L

        val log = mutableListOf<SimSnapshot>()
        if (record) log.add(sim.snapshot())

        val pocketEvents = sim.pocketEvents

        while (true) {
            var anyMoving = false
            for (i in 0 until 20) {
                if (!active[i]) continue
                if (!sim.isMoving(i)) continue
                anyMoving = true
                break
            }
            if (!anyMoving) break
            if (sim.steps >= 12000) {
                // Safety cap — kill all velocities and exit.
                for (i in 0 until 20) {
                    vx[i] = 0L
                    vy[i] = 0L
                }
                break
            }
            sim.steps++

            // 1. Integrate positions.
            for (i in 0 until 20) {
                if (!active[i] || !sim.isMoving(i)) continue
                x[i] += vx[i]
                y[i] += vy[i]
            }

            // 2. Pairwise collisions (impulse-based, mass-weighted).
            for (a in 0 until 20) {
                if (!active[a]) continue
                for (b in a + 1 until 20) {
                    if (!active[b]) continue
                    if (!sim.isMoving(a) && !sim.isMoving(b)) continue
                    var dx = x[b] - x[a]
                    var dy = y[b] - y[a]
                    val rab = radius[a] + radius[b]
                    if (dx >= rab || dx <= -rab) continue
                    if (dy >= rab || dy <= -rab) continue
                    val distSq = dx * dx + dy * dy
                    if (distSq >= rab * rab) continue

                    // Coincident centres give distSq = 0 — never divide by zero
                    // in the normal-direction math. Fall back to the unit
                    // vector (1, 0).
                    val raw = sqrtLong(distSq)
                    if (raw == 0L) {
                        dx = 1L
                        dy = 0L
                    }
                    val dist = if (raw == 0L) 1L else raw

                    // Position separation: push apart along the normal,
                    // split by mass.
                    val mass_a = mass[a]
                    val mass_b = mass[b]
                    val totalMass = mass_a + mass_b
                    val overlap = rab - dist
                    val nxPos = (dx * overlap) / dist
                    val nyPos = (dy * overlap) / dist
                    x[a] -= nxPos * mass_b / totalMass
                    y[a] -= nyPos * mass_b / totalMass
                    x[b] += nxPos * mass_a / totalMass
                    y[b] += nyPos * mass_a / totalMass

                    // Velocity impulse along the collision normal; each
                    // axis is divided by dist once.
                    val nx = dx // keep raw delta — we divide by dist inside
                    val ny = dy
                    val relVxDotN = ((vx[b] - vx[a]) * nx + (vy[b] - vy[a]) * ny) / dist
                    val separating = relVxDotN > 0
                    if (separating) continue

                    val impulse = relVxDotN * 1880L
                    val denom = totalMass * 1000L
                    val ja = impulse * mass_b / denom
                    val jb = impulse * mass_a / denom
                    vx[a] += ja * nx / dist
                    vy[a] += ja * ny / dist
                    vx[b] -= jb * nx / dist
                    vy[b] -= jb * ny / dist
                }
            }

            // 3. Cushion collisions with restitution.
            for (i in 0 until 20) {
                if (!active[i]) continue
                val r = radius[i]
                val lo = r
                val hi = BoardConstants2.boardSize - r

                if (x[i] < lo) {
                    x[i] = 2 * lo - x[i]
                    if (vx[i] < 0) vx[i] = -vx[i] * BoardConstants2.durationFor(-vx[i]) / 1000L
                } else if (x[i] > hi) {
                    x[i] = 2 * hi - x[i]
                    if (vx[i] > 0) vx[i] = -vx[i] * BoardConstants2.durationFor(vx[i]) / 1000L
                }
                if (y[i] < lo) {
                    y[i] = 2 * lo - y[i]
                    if (vy[i] < 0) vy[i] = -vy[i] * BoardConstants2.durationFor(-vy[i]) / 1000L
                } else if (y[i] > hi) {
                    y[i] = 2 * hi - y[i]
                    if (vy[i] > 0) vy[i] = -vy[i] * BoardConstants2.durationFor(vy[i]) / 1000L
                }
            }

            // 4. Pocket detection — ball centre crosses a pocket disk.
            for (i in 0 until 20) {
                if (!active[i]) continue
                for (p in 0 until 4) {
                    val dx = x[i] - BoardConstants2.cornerX[p]
                    val dy = y[i] - BoardConstants2.cornerY[p]
                    if (dx * dx + dy * dy < sim.pocketRadiusSq) {
                        active[i] = false
                        vx[i] = 0L
                        vy[i] = 0L
                        x[i] = BoardConstants2.cornerX[p]
                        y[i] = BoardConstants2.cornerY[p]
                        pocketEvents.add(intArrayOf(i, p, sim.steps))
                        break
                    }
                }
            }

            // 5. Velocity decay per tick (≈ 0.998), then subtract a fixed
            //    friction floor. Both operations are done on the speed
            //    scalar, then velocity components are scaled
            //    proportionally. The speed comes from the integer sqrt
            //    helper.
            for (i in 0 until 20) {
                if (!active[i] || !sim.isMoving(i)) continue
                val speedSq = vx[i] * vx[i] + vy[i] * vy[i]
                val speed = sqrtLong(speedSq)
                var newSpeed = speed - 2000L * speed / 1_000_000L - BoardConstants2.ringRadius
                if (newSpeed <= 0) {
                    vx[i] = 0L
                    vy[i] = 0L
                } else {
                    // Proportional scaling preserves the direction.
                    vx[i] = vx[i] * newSpeed / speed
                    vy[i] = vy[i] * newSpeed / speed
                }
            }

            if (record && sim.steps % 10 == 0) log.add(sim.snapshot())
        }
        if (record) {
            // Always capture the final state.
            if (log.isEmpty() || log.last().time != sim.steps) {
                log.add(sim.snapshot())
            }
        }

        // Build the new state and event list.
        val events: MutableList<RulesEvent> = mutableListOf()
        for (ev in pocketEvents) {
            events += PocketEvent(ev[0], ev[1], ev[2])
        }

        var seat = state.seat
        val team = seat % 2
        val teamColor = BoardConstants2.colorOfSide(team)
        val newXs = LongArray(19) { x[it] }
        val newYs = LongArray(19) { y[it] }
        val newPocketed = BooleanArray(19) { !active[it] }

        // Pieces pocketed by this shot; index 19 is the striker.
        val pocketed = ArrayList<Int>()
        var strikerPocketed = false
        for (ev in pocketEvents) {
            val index = ev[0]
            if (index == 19) {
                strikerPocketed = true
                continue
            }
            pocketed.add(index)
        }
        var ownPocketed = 0
        for (index in pocketed) {
            if (BoardConstants2.colorOfPiece(index) == teamColor) ownPocketed++
        }
        val queenPocketed = pocketed.contains(0)

        // Pieces to put back on the board; index 0 is the queen.
        val toReturn = ArrayList<Int>()
        var queenStatus = state.queenStatus
        var queenOwner = state.pieceLimit
        var keepTurn: Boolean
        if (strikerPocketed) {
            events += StrikerFoul
            if (queenPocketed || queenStatus == CoinStatus.PENDING) toReturn.add(0)
            for (index in pocketed) {
                if (BoardConstants2.colorOfPiece(index) == teamColor) toReturn.add(index)
            }
            // Penalty: one piece the team had pocketed before this shot comes back.
            for (i in 1 until 19) {
                if (BoardConstants2.colorOfPiece(i) == teamColor && state.occupied[i]) {
                    toReturn.add(i)
                    break
                }
            }
            keepTurn = false
        } else {
            if (queenStatus == CoinStatus.PENDING) {
                if (ownPocketed > 0) {
                    queenStatus = CoinStatus.COVERED
                    events += QueenCovered(team)
                    queenOwner = team
                } else {
                    toReturn.add(0)
                }
            }
            if (queenPocketed) {
                if (ownPocketed > 0) {
                    queenStatus = CoinStatus.COVERED
                    events += QueenCovered(team)
                    queenOwner = team
                } else {
                    events += QueenPocketed(team)
                    queenStatus = CoinStatus.PENDING
                    queenOwner = team
                }
            }
            keepTurn = ownPocketed > 0 || queenPocketed
        }

        for (index in toReturn) {
            if (index != 0) {
                events += CoinReturned(index)
            } else {
                queenStatus = CoinStatus.ON_BOARD
                events += QueenReturned
                queenOwner = -1
            }
            newPocketed[index] = false
            placeBall(newXs, newYs, newPocketed, index)
        }

        // A colour cleared before the queen is covered gets one piece back.
        val otherTeam = 1 - team
        val teams = intArrayOf(team, otherTeam)
        for (t in teams) {
            if (queenStatus != CoinStatus.COVERED && countGroupBalls(newPocketed, t) >= 9) {
                val color = BoardConstants2.colorOfSide(t)
                var back = -1
                for (index in pocketed) {
                    if (BoardConstants2.colorOfPiece(index) == color && newPocketed[index]) back = index
                }
                if (back < 0) {
                    for (i in 18 downTo 1) {
                        if (BoardConstants2.colorOfPiece(i) == color && newPocketed[i]) {
                            back = i
                            break
                        }
                    }
                }
                newPocketed[back] = false
                placeBall(newXs, newYs, newPocketed, back)
                events += LastCoinReturned(back)
                if (t == team) keepTurn = false
            }
        }

        var winner = -1
        if (queenStatus == CoinStatus.COVERED) {
            if (countGroupBalls(newPocketed, team) == 9) {
                winner = team
            } else if (countGroupBalls(newPocketed, otherTeam) == 9) {
                winner = otherTeam
            }
        }
        if (winner >= 0) {
            events += GameWon(winner)
        } else if (keepTurn) {
            events += ExtraTurn(seat)
        } else {
            seat = (seat + 1) % state.moveCount
            events += NextTurn(seat)
        }

        val newState = RalsatraState(
            moveCount = state.moveCount,
            pocketedAt = newXs,
            pieceTimes = newYs,
            occupied = newPocketed,
            seat = seat,
            queenStatus = queenStatus,
            pieceLimit = queenOwner,
            winner = winner,
            shot = state.shot + 1,
        )
        return Move(aimed, if (record) log else emptyList(), events, newState, sim.steps)
    }
}
