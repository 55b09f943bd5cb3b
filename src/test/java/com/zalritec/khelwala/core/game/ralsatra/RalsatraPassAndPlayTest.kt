package com.zalritec.khelwala.core.game.ralsatra

import app.dradato.GameMode2
import com.zalritec.khelwala.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Carrom at one device, from the launcher's pass and play intent with the hub's seats. */
class RalsatraPassAndPlayTest : RalsatraTestBase() {

    @Test
    fun aShotThatPocketsNothingPassesTheTurnToTheNextSeat() {
        val activity = start(launched("mode" to "pass", "seats" to "Ravi~0|Meena~0"))
        assertEquals(GameMode2.PASS_AND_PLAY, activity.mode)
        assertEquals(listOf("Ravi", "Meena"), activity.ui().seats.map { it.name })
        awaitMyTurn(activity)
        // Ravi's soft shot up and to the left, clear of the coins in the middle.
        pullAndRelease(activity, 41152, 200)
        await("the turn to pass") { activity.ui().game!!.shot == 1 && !activity.ui().animating }
        assertEquals(1, activity.ui().game!!.seat)
        // Meena plays on this device now, and the banner names her.
        assertEquals(1, activity.ui().activeSeatIndex())
        await("Meena's turn") { activity.ui().isAiReady() }
        assertTrue(activity.noticeView!!.text.toString().contains(app.context.getString(R.string.localgame_playertitle, "Meena")))
    }
}
