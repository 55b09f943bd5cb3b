/*
 * A no-argument callback whose effect depends on mode: 0 resets, 1 and 2 pass "decline" or
 * "accept" to onError, and any other value clears selected, targets and promotion in the state
 * flow.
 */
package app.chess

import kotlinx.coroutines.flow.update

internal class ChessInviteAction(
    private val actions: ChessActions,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                actions.onReset()
            }
            1 -> actions.onError("decline")
            2 -> actions.onError("accept")
            else -> {
                actions.stateFlow.update {
                    it.copy(
                        selected = -1,
                        targets = emptyList(),
                        promotion = null
                    )
                }
            }
        }
    }
}
