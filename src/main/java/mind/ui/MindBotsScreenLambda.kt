/*
 * Composable lambda that draws BotPortrait with the captured bot, modifier, signature and
 * highlight. It ignores its own changed argument and forwards the captured flags with the lowest
 * bit set, plus the default mask.
 */
package mind.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import game.MindBot

class MindBotsScreenLambda(private val bot: MindBot, private val modifier: Modifier, private val signature: Float, private val highlighted: Boolean, private val changedFlags: Int, private val defaultFlags: Int) : Function2<Composer, Int, Unit> {
    override fun `invoke`(composer: Composer, changed: Int) {
        BotPortrait(bot, modifier, signature, highlighted, composer, updateChangedFlags(changedFlags or 1), defaultFlags)
    }
}
