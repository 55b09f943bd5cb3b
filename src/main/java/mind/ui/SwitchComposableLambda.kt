/*
 * Composable lambda that draws one of three composables, chosen by kind, with the captured
 * modifier. It ignores its own changed argument and passes the captured flags with the lowest bit
 * set.
 */
package mind.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.leaderboard.XpHint
import streak.ui.starOutline

class SwitchComposableLambda(private val modifier: Modifier, private val changedFlags: Int, private val kind: Int) : Function2<Composer, Int, Unit> {
    override fun `invoke`(composer: Composer, changed: Int) {
        // Kind 0 draws GridCanvas and kind 1 draws starOutline; any other value, negative ones
        // included, draws XpHint.
        when (kind) {
            0 -> GridCanvas(modifier = modifier, composer = composer, changed = updateChangedFlags(changedFlags or 1))

            1 -> starOutline(modifier = modifier, composer = composer, changed = updateChangedFlags(changedFlags or 1))

            else -> XpHint(modifier = modifier, composer = composer, changed = updateChangedFlags(changedFlags or 1))
        }
    }
}
