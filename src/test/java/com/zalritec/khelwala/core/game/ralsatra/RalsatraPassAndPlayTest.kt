package com.zalritec.khelwala.core.game.ralsatra

import app.dradato.GameMode2
import app.ralsatra.BoardConstants2
import app.ralsatra.Side
import com.zalritec.khelwala.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Carrom at one device, from the launcher's pass and play intent with the hub's seats. */
class RalsatraPassAndPlayTest : RalsatraTestBase() {

    @Test
    fun fourSeatsShootInTurnEachFromItsOwnSideWithTheBannerNamingIt() {
        val activity = start(launched("mode" to "pass", "seats" to "Ravi~0|Meena~0|Kiran~0|Zoya~0"))
        assertEquals(GameMode2.PASS_AND_PLAY, activity.mode)
        val names = listOf("Ravi", "Meena", "Kiran", "Zoya")
        assertEquals(names, activity.ui().seats.map { it.name })
        for (seat in 0..3) {
            awaitMyTurn(activity)
            // The board turns to the seat on turn, which plays on this device.
            assertEquals(seat, activity.ui().activeSeatIndex())
            assertEquals(Side.values()[seat], activity.game.layout.side)
            if (seat > 0) assertTrue(activity.noticeView!!.text.contains(app.context.getString(R.string.localgame_playertitle, names[seat])))
            // A soft shot, up and to the left from the seat's side, clear of the coins in the middle.
            pullAndRelease(activity, BoardConstants2.baseOffset(Side.values()[seat]) - 8000, 200)
            await("the turn to pass") { activity.ui().game!!.shot == seat + 1 && !activity.ui().animating }
            // Nothing went in, so the turn passes to the next seat.
            assertEquals((seat + 1) % 4, activity.ui().game!!.seat)
        }
    }
}
