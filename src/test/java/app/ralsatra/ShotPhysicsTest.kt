package app.ralsatra

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.atan2

class ShotPhysicsTest {
    private val unit = 65536L
    private val start = ShotPhysics.initialState(2)
    // Seat 0 shoots from the bottom baseline; position 0 is its left end, at (150, 622).
    private val striker = ShotPhysics.cushionPoint(start, 0)

    private fun angleTo(x: Double, y: Double): Int =
        ((atan2(y - striker[1] / 65536.0, x - striker[0] / 65536.0) / (2 * PI) * 65536).toInt() + 65536) % 65536

    /** The start layout with piece [index] moved onto the line from the striker to the top-left pocket. */
    private fun withPieceInLine(index: Int, queenStatus: CoinStatus = CoinStatus.ON_BOARD, queenOwner: Int = -1): RalsatraState {
        val xs = start.pocketedAt.copyOf()
        val ys = start.pieceTimes.copyOf()
        xs[index] = striker[0] + (BoardConstants2.cornerX[0] - striker[0]) * 7 / 10
        ys[index] = striker[1] + (BoardConstants2.cornerY[0] - striker[1]) * 7 / 10
        return RalsatraState(2, xs, ys, BooleanArray(19), 0, queenStatus, queenOwner, -1, 0)
    }

    private val toTopLeftPocket get() = angleTo(24.0, 24.0)

    @Test
    fun aimingClampsPowerAndAngleAndMovesTheStrikerOffACoin() {
        assertEquals(longArrayOf(150 * unit, 622 * unit).toList(), striker.toList())
        // Straight up is 49152; a shot backwards (down and a little right) is held 15838 from it.
        assertEquals(Piece(0, 49152 - 15838, 1000), ShotPhysics.aimShot(start, Piece(-5, 16384 + 1000, 5000)))
        assertEquals(30, ShotPhysics.aimShot(start, Piece(0, 49152, 0)).power)

        // A coin on the baseline pushes the striker along it to the nearest legal spot.
        val xs = start.pocketedAt.copyOf()
        val ys = start.pieceTimes.copyOf()
        val mid = ShotPhysics.cushionPoint(start, 5000)
        xs[1] = mid[0]
        ys[1] = mid[1]
        val blocked = RalsatraState(2, xs, ys, BooleanArray(19), 0, CoinStatus.ON_BOARD, -1, -1, 0)
        assertFalse(ShotPhysics.canPocket(blocked, 5000))
        val placed = ShotPhysics.aimShot(blocked, Piece(5000, 49152, 500)).position
        assertTrue(ShotPhysics.canPocket(blocked, placed))
        assertFalse(ShotPhysics.canPocket(blocked, if (placed > 5000) placed - 25 else placed + 25))
    }

    @Test
    fun strikerBouncesOffTheFarCushionAndAnUncoveredQueenGoesBack() {
        val occupied = BooleanArray(19).also { it[0] = true }
        val state = RalsatraState(2, start.pocketedAt, start.pieceTimes, occupied, 0, CoinStatus.PENDING, 0, -1, 0)
        val move = ShotPhysics.simulateShot(state, Piece(0, 49152, 600), true)

        val strikerY = move.snapshots.map { it.coords[39] }
        val turnAt = strikerY.indexOf(strikerY.min())
        // Straight up the left side, missing the coins: back off the top cushion, never into it.
        assertTrue(move.snapshots.all { it.coords[38] == 150 * unit })
        assertTrue(strikerY.min() >= BoardConstants2.pocketEdge)
        assertTrue(strikerY.min() < 40 * unit)
        assertTrue(turnAt in 1 until strikerY.lastIndex && strikerY.last() > strikerY.min() + 100 * unit)
        assertEquals(move.steps, move.snapshots.last().time)

        // Nothing pocketed with the queen pending: she returns to the centre and the turn passes.
        assertEquals(listOf(QueenReturned, NextTurn(1)), move.events)
        assertEquals(CoinStatus.ON_BOARD, move.state.queenStatus)
        assertEquals(-1, move.state.pieceLimit)
        assertFalse(move.state.occupied[0])
        assertEquals(BoardConstants2.halfBoardSize, move.state.pocketedAt[0])
        assertEquals(1, move.state.seat)
        assertEquals(1, move.state.shot)
        assertArrayEquals(start.pocketedAt.copyOfRange(1, 19), move.state.pocketedAt.copyOfRange(1, 19))
    }

    @Test
    fun pocketingKeepsTheTurnAndAStrikerThatFollowsInIsAFoul() {
        val state = withPieceInLine(1)
        val clean = ShotPhysics.simulateShot(state, Piece(0, toTopLeftPocket, 500), false)
        assertEquals(PocketEvent(1, 0, (clean.events[0] as PocketEvent).time), clean.events[0])
        assertEquals(ExtraTurn(0), clean.events.last())
        assertTrue(clean.state.occupied[1])
        assertEquals(0, clean.state.seat)
        assertEquals(1, clean.state.countColor(0))

        // Harder, the striker drops after the coin: the coin comes back and the turn passes.
        val foul = ShotPhysics.simulateShot(state, Piece(0, toTopLeftPocket, 700), false)
        assertEquals(listOf(StrikerFoul, CoinReturned(1), NextTurn(1)), foul.events.filter { it !is PocketEvent })
        assertEquals(listOf(1, 19), foul.events.filterIsInstance<PocketEvent>().map { it.piece })
        assertFalse(foul.state.occupied[1])
        assertEquals(1, foul.state.seat)
        // The AI's scoring prefers the clean pocket to the foul.
        assertTrue(RalsatraAi.score(state, clean) > 0.0)
        assertTrue(RalsatraAi.score(state, foul) < 0.0)

        // A foul also costs a coin pocketed earlier.
        val earlier = withPieceInLine(2).let {
            val occ = BooleanArray(19).also { o -> o[5] = true }
            RalsatraState(2, it.pocketedAt, it.pieceTimes, occ, 0, CoinStatus.ON_BOARD, -1, -1, 3)
        }
        val penalty = ShotPhysics.simulateShot(earlier, Piece(0, toTopLeftPocket, 700), false)
        assertTrue(penalty.events.containsAll(listOf(StrikerFoul, CoinReturned(2), CoinReturned(5))))
        assertFalse(penalty.state.occupied[5])
    }

    @Test
    fun queenIsPendingUntilCoveredAndCoveringTheLastCoinWins() {
        val pocketQueen = ShotPhysics.simulateShot(withPieceInLine(0), Piece(0, toTopLeftPocket, 500), false)
        assertTrue(pocketQueen.events.containsAll(listOf(QueenPocketed(0), ExtraTurn(0))))
        assertEquals(CoinStatus.PENDING, pocketQueen.state.queenStatus)
        assertEquals(0, pocketQueen.state.pieceLimit)

        val cover = withPieceInLine(1, CoinStatus.PENDING, 0).let {
            RalsatraState(2, it.pocketedAt, it.pieceTimes, BooleanArray(19).also { o -> o[0] = true }, 0, CoinStatus.PENDING, 0, -1, 1)
        }
        val covered = ShotPhysics.simulateShot(cover, Piece(0, toTopLeftPocket, 500), false)
        assertTrue(covered.events.contains(QueenCovered(0)))
        assertEquals(CoinStatus.COVERED, covered.state.queenStatus)

        // Every other white coin and the queen already down: the last white wins for team 0.
        val last = withPieceInLine(1).let {
            val occ = BooleanArray(19) { i -> i == 0 || i in 2..9 }
            RalsatraState(2, it.pocketedAt, it.pieceTimes, occ, 0, CoinStatus.COVERED, 0, -1, 9)
        }
        val won = ShotPhysics.simulateShot(last, Piece(0, toTopLeftPocket, 500), false)
        assertEquals(GameWon(0), won.events.last())
        assertEquals(0, won.state.winner)
        assertEquals(0, won.state.seat)
        assertEquals(1.0e6, RalsatraAi.score(last, won), 0.0)
    }
}
