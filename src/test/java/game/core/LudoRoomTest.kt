/*
 * Exercises the Ludo room engine directly: seating and turn order in GameRoom2, its state hash,
 * position arithmetic in GameRules, and how AiMoveChooser ranks moves. Rooms are built through the
 * full constructor with a mode string and otherwise empty fields. Tests then change them through
 * addPlayer and advanceTurn, and by writing pawn positions directly.
 */
package game.core

import java.util.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class LudoRoomTest {
    private fun room(mode: String) = GameRoom2(
        "r1", mode, "PLAYING", 0, 0L, 0, 0, ArrayList(), 0L, 0L, 0L, 0L, 0L, 0, "", 0, 0, false, true, 0,
        0L, 0L, 0L, 0, "", "", "", 0L, 0L, 0L, 0L, AiPhase.IDLE, 0, 0,
    )

    @Test
    fun twoPlayerRoomSeatsRedAndBlueAndTurnsSkipPlayersWhoLeft() {
        val r = room("2p")
        // The last argument is the join time; joins at 5 and 6 leave lastUpdateAt at 6.
        val red = r.addPlayer("a", "A", "", false, 5L)!!
        val blue = r.addPlayer("b", "B", "", true, 6L)!!
        // The first seat is red with its pawn at 0; the second is blue with its pawn at 26.
        assertEquals("red" to 0, red.color to red.pawns[0])
        assertEquals("blue" to 26, blue.color to blue.pawns[0])
        // A full two-player room returns null for a newcomer. A user already seated gets their
        // existing player back, and lastUpdateAt stays at 6.
        assertNull(r.addPlayer("c", "C", "", false, 7L))
        assertSame(red, r.addPlayer("a", "A", "", false, 8L))
        assertEquals(6L, r.lastUpdateAt)

        r.advanceTurn(100L)
        assertEquals(1, r.turnIndex)
        blue.state = "LEFT"
        r.advanceTurn(200L)
        // From index 1 the turn returns to red at 0, and turnCount has counted both advances.
        assertEquals(0 to 2L, r.turnIndex to r.turnCount)
        assertEquals(7200L, r.turnDeadline)
        // Only red counts as active once blue's state is LEFT.
        assertEquals(1, r.countActivePlayers())
        // The hash covers pawns, so moving one changes it; a copy is independent.
        val before = r.stateHash()
        // The copy must not share pawn arrays. Otherwise the write to red's pawn would change the
        // copy's hash too.
        val copy = r.copy()
        red.pawns[0] = 3
        assertEquals(before, copy.stateHash())
        assertTrue(before != r.stateHash())
    }

    @Test
    fun pawnsEnterTheirLaneAfterTheTurnSquareAndFinishExactly() {
        // Red at 48 with a 4 enters its lane at 101, and green at 10 with a 3 enters at 201.
        // Yellow at 50 wraps round to 1.
        assertEquals(101, GameRules.advancePosition(48, 4, "red"))
        assertEquals(1, GameRules.advancePosition(50, 3, "yellow"))
        assertEquals(201, GameRules.advancePosition(10, 3, "green"))
        assertEquals(105, GameRules.advancePosition(103, 2, "red"))
        // Int.MIN_VALUE marks an illegal move: 103 plus 2 lands exactly on 105, but 103 plus 3
        // overshoots, and 301 cannot move at all.
        assertEquals(Int.MIN_VALUE, GameRules.advancePosition(103, 3, "red"))
        assertEquals(Int.MIN_VALUE, GameRules.advancePosition(301, 1, "red"))
    }

    @Test
    fun botTakesACaptureOverLeavingStart() {
        val r = room("ai")
        val bot = r.addPlayer("bot", "Bot", "", true, 0L)!!
        val enemy = r.addPlayer("p", "P", "", false, 0L)!!
        bot.pawns[3] = 10
        enemy.pawns[0] = 14
        // A seeded Random makes any random part of the ranking repeatable.
        val chooser = AiMoveChooser("HARD").apply { rng.value = Random(7) }
        // One move takes piece 0 to square 4; the other takes piece 3 from 10 to 14, the enemy
        // pawn's square.
        val moves = arrayListOf(AiMove(0, 4, 0, 0.0, ""), AiMove(3, 14, 10, 0.0, ""))
        val chosen = chooser.rankMoves(moves, r, bot, 4)
        assertEquals(3, chosen.pieceId)
        assertTrue(chosen.reason, chosen.reason.startsWith("CAP(+"))
        // chooseRandomMove labels its pick with its own reason rather than a ranked one.
        assertEquals("random_easy_mode", chooser.chooseRandomMove(moves).reason)
    }
}
