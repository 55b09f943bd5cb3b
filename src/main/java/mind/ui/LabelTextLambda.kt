/*
 * Composable lambda that draws SpeechBubble with the captured text, modifier and color. It ignores
 * its own changed argument and forwards the captured flags with the lowest bit set, plus the
 * captured default mask.
 */
package mind.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class LabelTextLambda(private val text: String, private val modifier: Modifier, private val color: Color, private val changedFlags: Int, private val defaultFlags: Int) : Function2<Composer, Int, Unit> {
    override fun `invoke`(composer: Composer, changed: Int) {
        SpeechBubble(text, modifier, color, composer, updateChangedFlags(changedFlags or 1), defaultFlags)
    }
}
