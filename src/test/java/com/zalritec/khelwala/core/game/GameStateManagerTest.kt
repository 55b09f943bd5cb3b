package com.zalritec.khelwala.core.game

import com.zalritec.khelwala.core.game.state.GameStateManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The Ludo client's state as GameWebSocket drives it: a roll, its result, then the next turn. */
@RunWith(RobolectricTestRunner::class)
class GameStateManagerTest {
    @Test
    fun aRollsResultStillWaitingForItsAnimationIsNotAppliedToTheNextTurn() {
        val manager = GameStateManager()
        manager.startDiceRoll()
        // The result waits out the dice animation; the turn passes before it is shown.
        manager.setDiceResult(5, listOf(0))
        manager.setTurn(1)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val state = manager.getCurrentState()
        assertEquals(listOf(1, 0), listOf(state.currentTurn, state.diceValue))
        assertEquals(emptyList<Int>(), state.movablePawns)
        assertNull(state.diceAnimation)
    }
}
