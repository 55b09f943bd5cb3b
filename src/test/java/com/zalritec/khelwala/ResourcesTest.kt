package com.zalritec.khelwala

import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import com.airbnb.lottie.LottieCompositionFactory
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The numeric ids that the code uses as literals, and the art it loads by name or path. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pinnedStringIdsReadTheirNamedTexts() {
        // ChessScreenKt: the winner line takes the player's name
        assertEquals(R.string.status_winner, 2131690257)
        assertEquals("Asha wins", context.getString(2131690257, "Asha"))
        // ArenaBackdropLambda and UiActionLambda: 0x7f0f0109 is LUDO's name
        assertEquals(context.getString(R.string.game_name_ludo), context.getString(2131689737))
        // AppHelpers: the download progress line
        assertEquals("Downloading… 45%", context.getString(2131690301, 45))
        // CalendarCardContent lists the weekdays Monday first
        val week = listOf(2131690324, 2131690328, 2131690329, 2131690327, 2131690323, 2131690325, 2131690326)
        assertEquals(listOf("M", "T", "W", "T", "F", "S", "S"), week.map { context.getString(it) })
    }

    @Test
    fun fontsAndDrawablesLoadByNumericIdAndName() {
        // ResultsDialogLambda and TaskRunner load fonts by id; Assets reads one as raw TTF bytes
        assertNotNull(ResourcesCompat.getFont(context, 2131230722))
        val head = context.resources.openRawResource(R.font.baloo2_extrabold).use { it.readNBytes(4) }
        assertArrayEquals(byteArrayOf(0, 1, 0, 0), head)
        // AppHelpers.gameTypeIconRes: LUDO's icon
        assertEquals(R.drawable.ic_game_ludo, 2131165311)
        assertNotNull(ContextCompat.getDrawable(context, 2131165311))
        assertNotNull(ContextCompat.getDrawable(context, R.drawable.ic_sf_smiley))
    }

    @Test
    fun assetsAndLottieFilesOpen() {
        val piece = context.assets.open("chess/b_knight.png").use { BitmapFactory.decodeStream(it) }
        assertEquals(64, piece.width)
        val sound = context.assets.open("sound/sfx_dice_roll.ogg").use { it.readNBytes(4) }
        assertArrayEquals("OggS".toByteArray(), sound)
        val trophy = LottieCompositionFactory.fromRawResSync(context, R.raw.lottie_trophy)
        assertNotNull(trophy.exception?.toString(), trophy.value)
        assertEquals(1, trophy.value!!.layers.size)
    }
}
