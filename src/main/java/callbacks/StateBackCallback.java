/*
 * Runs the back action stored in callbackState, reading the state on every back press so the
 * newest Function0 is the one invoked.
 */
package callbacks;

import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

import navigation.BackCallback;

public final class StateBackCallback extends BackCallback {
    public final State callbackState;

    public StateBackCallback(boolean enabled, State callbackState) {
        super(enabled);
        this.callbackState = callbackState;
    }

    @Override
    public final void handleBack() {
        // The state must hold a Function0, or this cast throws.
        Function0 action = (Function0) callbackState.getValue();
        action.invoke();
    }
}
