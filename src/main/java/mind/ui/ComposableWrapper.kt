/*
 * Wraps one of three composable calls as a composable function value; kind picks the call, and
 * payload is cast to the type that call needs.
 */
package mind.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.home.NotificationBell
import app.tictactoe.TttState
import app.tictactoe.statusLine

/** Shows one of three composables, chosen by [kind]. */
private class ComposableWrapper(
    private val flags: Int,
    private val kind: Int,
    private val payload: Any,
) : @Composable () -> Unit {
    /**
     * Fixes kind at 1, so payload is always the TttState.
     */
    constructor(state: TttState, flags: Int) : this(flags, 1, state)

    @Composable override fun invoke() {
        when (kind) {
            0 -> Countdown(flags, payload as Modifier)
            1 -> statusLine(payload as TttState, flags)
            else -> NotificationBell(onClick = payload as () -> Unit)
        }
    }
}
