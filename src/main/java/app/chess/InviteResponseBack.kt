// InviteResponseAction's other mode: the enabled flag of activity-compose's BackHandler callback (callbacks/
// StateBackCallback, a copy of library code) that R8 merged into it; moved out of InviteResponseAction.kt, out of the
// build (out-of-build.txt).
package app.chess

import callbacks.StateBackCallback

            else -> {
                val backCallback = target as StateBackCallback
                backCallback.isEnabled = accept
                // The listener runs after isEnabled is set; a null listener is skipped.
                backCallback.enabledChangedCallback?.invoke()
            }
