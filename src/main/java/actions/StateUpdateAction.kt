package actions

import androidx.compose.runtime.MutableState
import app.navigation.StartupStatus

/**
 * The startup issue screen's buttons, on the login route's status ([state] holds its name): kind 10
 * tries again (the status is cleared, so the check runs again), kind 11 goes on to the start choice.
 */
class StateUpdateAction(private val state: MutableState<String?>, private val kind: Int) : () -> Unit {
    override fun invoke() {
        state.value = if (kind == 10) null else StartupStatus.READY.name
    }
}
