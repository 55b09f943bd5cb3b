package com.zalritec.khelwala.core.game.ralsatra

import app.dradato.GameSession
import app.dradato.RalsatraPhase
import app.ralsatra.Piece
import app.ralsatra.ShotPhysics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Carrom against the computer, from the launcher's vs-computer intent. */
class RalsatraVsComputerTest : RalsatraTestBase() {

    private lateinit var intent: android.content.Intent

    private fun startVsComputer(beforeMyTurn: (RalsatraActivity) -> Unit = {}): RalsatraActivity {
        intent = launched("mode" to "ai", "diff" to "EASY")
        assertEquals(RalsatraActivity::class.java.name, intent.component!!.className)
        val activity = start(intent)
        assertTrue(activity.session is GameSession)
        beforeMyTurn(activity)
        awaitMyTurn(activity)
        return activity
    }

    @Test
    fun aShotPulledAndReleasedPocketsACoinForMySide() {
        // The game opens on the 3-2-1 countdown, which the screen draws before the first turn.
        val activity = startVsComputer {
            await("the game's start") { it.ui().phase == RalsatraPhase.PLAYING }
            idle(100)
            assertTrue(it.game.countdown.pendingStartMillis > 0)
        }
        // Both players' cards lie on the screen and off the board's frame (the HUD's y is up).
        val screen = activity.game
        for ((x, y) in listOf(screen.players.selfX to screen.players.selfY, screen.players.opponentX to screen.players.opponentY)) {
            assertTrue(x in 0f..screen.screenWidth && y in 0f..screen.screenHeight)
            assertTrue(y < screen.layout.frameY || y > screen.layout.frameY + screen.layout.frameSize)
        }
        val board = coinInLine(activity.ui().game!!, 1)
        activity.session.updateGame(board, 0)
        idle(100)
        val angle = angleFromStriker(board, 24.0, 24.0)
        pullAndRelease(activity, angle, 500)
        await("the shot to settle") { activity.ui().game!!.shot == 1 && !activity.ui().animating }
        val after = activity.ui().game!!
        // The white coin went in: counted for my side (team 0), and I shoot again.
        assertTrue(after.occupied[1])
        assertEquals(1, after.countColor(0))
        assertEquals(0, after.seat)
        // The coins moved as the app's physics moves them for the shot the screen aimed.
        assertEquals(ShotPhysics.simulateShot(board, Piece(0, angle, 500), false).state.occupied.toList(), after.occupied.toList())
    }

    @Test
    fun pocketingTheStrikerIsAFoulThatReturnsTheCoinAndTheComputerThenShoots() {
        val activity = startVsComputer()
        val board = coinInLine(activity.ui().game!!, 1)
        activity.session.updateGame(board, 0)
        idle(100)
        pullAndRelease(activity, angleFromStriker(board, 24.0, 24.0), 700)
        await("the foul") { activity.ui().game!!.shot == 1 && !activity.ui().animating }
        val after = activity.ui().game!!
        // The striker followed the coin in: the coin is back on the board, the notice says so, and the turn passes.
        assertFalse(after.occupied[1])
        assertEquals(0, after.countColor(0))
        assertEquals(1, after.seat)
        assertEquals(app.context.getString(com.zalritec.khelwala.R.string.carrom_foul), activity.noticeView!!.text.toString())
        // The computer shoots by itself, until the turn comes back (pocketing a coin of its own keeps its turn).
        await("the computer's turn", steps = 4000) { activity.ui().game!!.let { it.shot >= 2 && it.seat == 0 } && !activity.ui().animating }
        assertFalse(activity.ui().thinking)
    }

    @Test
    fun threeMissedTurnsForfeitTheGameWithTheResultShownRecordedAndHandedBack() {
        val activity = startVsComputer()
        // I let every turn run out; the computer plays its own.
        await("the third missed turn", steps = 20_000) { activity.ui().phase == RalsatraPhase.FINISHED }
        val ui = activity.ui()
        assertEquals(3, ui.seats[0].missedTurns)
        assertFalse(ui.seats[0].active)
        assertEquals(1, ui.winnerTeam)
        await("the results") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val queued = offline.OfflineResultRecorder.getQueue(app.context).load().last()
        assertEquals("ralsatra" to "ai", queued.gameType to queued.mode)
        assertFalse(queued.won)
        // Leaving from the results hands the game back to the launcher, which goes back.
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog()!!.window!!.decorView, app.context.getString(com.zalritec.khelwala.R.string.game_menu_leave)))
        assertTrue(activity.isFinishing)
        returnToLauncher(intent, activity)
        assertEquals(1, backs)
    }
}
