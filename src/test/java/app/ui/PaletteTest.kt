/*
 * Checks Palette.toColor on a packed Compose ARGB colour.
 */
package app.ui

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test

class PaletteTest {

    @Test
    fun packedComposeColourBecomesTheSameLibGdxColour() {
        // Each channel is its byte over 255: 0x33 gives 0.2, 0x66 gives 0.4, 0x99 gives 0.6, and
        // alpha 0x80 gives about 0.502.
        val c = Palette.toColor(Color(0x80336699).value.toLong())
        assertEquals(0.2f, c.r, 0.005f)
        assertEquals(0.4f, c.g, 0.005f)
        assertEquals(0.6f, c.b, 0.005f)
        assertEquals(0.5f, c.a, 0.005f)
    }
}
