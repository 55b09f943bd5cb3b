/*
 * Sends a chosen emoji through the view model's channel from a click handler, guarded by the
 * picker's permission check.
 */
package app.ui.game

import kotlin.jvm.internal.Lambda
import reaction.EmojiChannel
import reaction.Emoji

// Both kinds run the same body: send the emoji if allowed, then hide the picker.
class SendEmojiAction(
    val viewModel: EmojiChatState,
    val emoji: Emoji,
    val kind: Int,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // The picker is hidden only inside this check. When sending is not allowed,
                // nothing is sent and the picker stays visible.
                if (viewModel.emojiPicker.isAllowed()) {
                    (viewModel.channel as EmojiChannel).sendEmoji(emoji)
                    viewModel.pickerVisible.value = false
                }
            }

            else -> {
                if (viewModel.emojiPicker.isAllowed()) {
                    (viewModel.channel as EmojiChannel).sendEmoji(emoji)
                    viewModel.pickerVisible.value = false
                }
            }
        }
    }
}
