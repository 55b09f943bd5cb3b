package app.chess

import callbacks.StateBackCallback

/**
 * With mode 0, target must be ChessActions; otherwise it must be a StateBackCallback. Any other
 * type throws ClassCastException.
 */
internal class InviteResponseAction(
    private val target: Any,
    private val accept: Boolean,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                (target as ChessActions).onError(
                    if (accept) "offer"
                    else "agree"
                )
            }
            else -> {
                val backCallback = target as StateBackCallback
                backCallback.isEnabled = accept
                // The listener runs after isEnabled is set; a null listener is skipped.
                backCallback.enabledChangedCallback?.invoke()
            }
        }
    }
}
