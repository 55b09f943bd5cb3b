/*
 * A no-argument callback that stores the captured selection in a MutableState. All four opcode
 * branches make the same assignment, and a null value clears the selection.
 */
package app.friends

import app.friends.Friend as FriendsSelection

import androidx.compose.runtime.MutableState

class SetValueAction(
    private val value: FriendsSelection?,
    private val state: MutableState<FriendsSelection?>,
    private val opcode: Int
) : () -> Unit {
    override fun invoke() {
        when (opcode) {
            0 -> {
                state.value = value
            }
            1 -> {
                state.value = value
            }
            2 -> {
                state.value = value
            }
            else -> {
                state.value = value
            }
        }
    }
}
