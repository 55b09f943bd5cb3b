/*
 * When invoked, stores the captured BoardUpdateScope into the given state, so the call can serve
 * as a no-argument callback.
 */
package app.account.actions

import androidx.compose.runtime.MutableState

internal class SetStateCallback(
    private val mode: Int,
    private val value: BoardUpdateScope,
    private val state: MutableState<BoardUpdateScope?>,
) {
    operator fun invoke() {
        when (mode) {
            0 -> state.value = value
            else -> state.value = value
        }
    }
}
