/*
 * A no-argument callback that writes the captured value into a MutableIntState, so composables
 * reading that state recompose. Every opcode branch does the same write, so opcode never changes
 * the effect.
 */
package app.friends

import androidx.compose.runtime.MutableIntState

class SetIntValueAction(
    private val value: Int,
    private val state: MutableIntState,
    private val opcode: Int
) : () -> Unit {
    override fun invoke() {
        when (opcode) {
            0 -> {
                state.intValue = value
            }
            1 -> {
                state.intValue = value
            }
            2 -> {
                state.intValue = value
            }
            3 -> {
                state.intValue = value
            }
            else -> {
                state.intValue = value
            }
        }
    }
}
