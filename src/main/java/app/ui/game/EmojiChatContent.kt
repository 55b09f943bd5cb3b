/*
 * Lets emojiBubbleLayer run as a (Composer, Int) function, passing the stored state and modifier,
 * and changed with bit 1 set through updateChangedFlags.
 */
package app.ui.game

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class EmojiChatContent(
    val state: EmojiChatState,
    val modifier: Modifier,
    val changed: Int,
    val caseIndex: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changedFlags: Int) {
        EmojiReactionsUi.emojiBubbleLayer(state, modifier, composer, updateChangedFlags(changed or 1))
    }
}
