package app.ui.game

/**
 * Mode 0 flips the picker's visibility; any other mode hides it.
 */
internal class ToggleFlagAction(
    private val holder: EmojiChatState,
    private val mode: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            // Toggles from the current value, so two calls in a row restore the original state.
            0 -> holder.pickerVisible.value = !holder.pickerVisible.value
            else -> holder.pickerVisible.value = false
        }
    }
}
