package emoji.picker

import android.view.View
import android.widget.TextView
import reaction.Emoji

/**
 * Emoji cell and chip clicks (modes 0 and 1) send the emoji and dismiss the popup;
 * mode 2 disables the given text view and runs its action.
 */
class EmojiClickListener private constructor(
    val mode: Int,
    val target: Any,
    val payload: Any,
) : View.OnClickListener {

    /**
     * Mode 2 carries a view and an action instead of a panel and an emoji.
     */
    constructor(button: TextView, action: () -> Unit) : this(2, button, action)

    constructor(panel: EmojiPanel, emoji: Emoji, mode: Int) : this(mode, panel, emoji)

    override fun onClick(v: View?) {
        when (mode) {
            0, 1 -> {
                val panel = target as EmojiPanel
                val emoji = payload as Emoji
                // When the gate refuses, nothing is sent and the popup stays open.
                if (!panel.gate.isAllowed()) return
                panel.channel.sendEmoji(emoji)
                panel.dismissPopup()
            }
            else -> {
                val button = target as TextView
                // The view is disabled before the action runs, so further taps on it cannot start
                // the action again.
                button.isEnabled = false
                @Suppress("UNCHECKED_CAST")
                (payload as () -> Unit).invoke()
            }
        }
    }
}
