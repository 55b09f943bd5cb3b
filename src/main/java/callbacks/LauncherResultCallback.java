/*
 * Forwards each result to the launcher currently held in launcherHolder. The field is read when
 * the result arrives, so a launcher set after construction is still used.
 */
package callbacks;

import androidx.compose.runtime.State;

import kotlin.Unit;

import result.ResultCallback;
import result.ResultLauncher;

public final class LauncherResultCallback extends ResultCallback {
    public final ConfettiParams launcherHolder;
    public final State state;

    public LauncherResultCallback(ConfettiParams launcherHolder, State state) {
        this.launcherHolder = launcherHolder;
        this.state = state;
    }

    @Override
    public final void onResult(Object input) {
        ResultLauncher launcher = launcherHolder.launcher;
        Unit unit;
        if (launcher != null) {
            launcher.launch(input);
            unit = Unit.INSTANCE;
        } else {
            unit = null;
        }
        // A null launcher leaves unit null, so a result delivered before the launcher is set
        // throws IllegalStateException instead of being dropped.
        if (unit == null) {
            throw new IllegalStateException("Launcher has not been initialized");
        }
    }
}
