/*
 * Moves the update UI from NeedsPermission to Ready on each resume once the app can request
 * package installs. The user returning after granting permission can then install the same file
 * without downloading again. Every other state is left untouched.
 */
package app.update

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle

class InstallPermissionObserver(
    val context: Context,
    val uiState: MutableState<UpdateState>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            val state = uiState.value
            if (state is NeedsPermission) {
                if (context.packageManager.canRequestPackageInstalls()) {
                    uiState.value = Ready(state.apk)
                }
            }
        }
    }
}
