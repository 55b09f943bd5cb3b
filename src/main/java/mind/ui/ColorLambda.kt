/*
 * Composable lambda that draws Stars with the captured lit value and color; it ignores its own
 * changed argument and passes the captured flags with the lowest bit set.
 */
package mind.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.graphics.Color

class ColorLambda(private val lit: Int, private val changedFlags: Int, private val color: Color) : Function2<Composer, Int, Unit> {
    override fun `invoke`(composer: Composer, changed: Int) {
        Stars(lit = lit, color = color, composer = composer, changed = updateChangedFlags(changedFlags or 1))
    }
}
