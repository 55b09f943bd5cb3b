package app.helpers

import app.bot.Avatar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The avatar rules KwAvatar relies on: bot hints, bot colours, key colours and photo URLs. */
class AvatarHelpersTest {

    @Test
    fun botHintPicksItsSeatColourAndOtherSeedsWrap() {
        val bots = Avatar.botAvatars.value
        assertEquals(2, parseBotIndex("/BOT:2"))
        assertNull(parseBotIndex("bot:5"))
        assertEquals(bots[1], selectBotValue(0, "bot:2"))
        // No hint: a negative seed still lands on a bot colour.
        assertTrue(selectBotValue(-7, null) in bots)
    }

    @Test
    fun keyColourIsStableAndFromThePalette() {
        assertEquals(pickByStringHash("asha"), pickByStringHash("asha"))
        assertTrue(pickByStringHash("zzzzzzzzzzzz") in Avatar.COLORS)
    }

    @Test
    fun photoUrlsOutsideUploadsAreRejected() {
        assertEquals("https://cdn.example/uploads/a.png", resolveImageUrl("/uploads/a.png", "https://cdn.example/"))
        assertNull(resolveImageUrl("uploads/../secret", "https://cdn.example"))
        assertNull(resolveImageUrl("https://x.example/user/user12.png", "b"))
    }
}
