/*
 * Undoes the setup of DisposableEffect blocks when they leave composition. dispose switches on
 * kind to detach a lifecycle observer from its owner or back stack entry, to stop and clear a
 * voice manager, or to tell a ComposeNavigator that transitions have finished. target holds the
 * thing being cleaned up and handle holds the observer or helper, and both are cast for each kind.
 * The constructor arguments must therefore match the chosen kind. The second constructor always
 * builds kind 2.
 */
package app.ui.game

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.ComposeNavigator
import app.home.LifecycleResumeObserver
import app.status.StatusLifecycleObserver
import voice.VoiceManager

// Cleanup for several disposable effects; [kind] selects which one runs.
class EffectDisposer : DisposableEffectResult {
    val kind: Int
    val target: Any?
    val handle: Any?

    constructor(kind: Int, target: Any?, handle: Any?) {
        this.kind = kind
        this.target = target
        this.handle = handle
    }

    constructor(onEnd: (Any?) -> Unit, animatable: MutableState<VoiceManager?>) {
        kind = 2
        target = onEnd
        handle = animatable
    }

    override fun dispose() {
        when (kind) {
            // Kinds 0 and 1 perform the same removal of an InstallPermissionObserver from the
            // owner's lifecycle.
            0 -> {
                (target as LifecycleOwner).lifecycle.removeObserver(handle as InstallPermissionObserver)
            }

            1 -> {
                (target as LifecycleOwner).lifecycle.removeObserver(handle as InstallPermissionObserver)
            }

            // Kind 2 first notifies onEnd with null. It then stops any current VoiceManager and
            // sets the state to null, so later readers see no live manager.
            2 -> {
                val onEnd = target as (Any?) -> Unit
                onEnd(null)
                val animatable = handle as MutableState<VoiceManager?>
                val value = animatable.value
                value?.stop()
                animatable.value = null
            }

            3 -> {
                val lifecycle = handle as LifecycleResumeObserver
                (target as LifecycleOwner).lifecycle.removeObserver(lifecycle)
            }

            4 -> {
                (target as LifecycleOwner).lifecycle.removeObserver(handle as StatusLifecycleObserver)
            }

            // Kind 5 detaches the observer from a back stack entry's lifecycle rather than from a
            // LifecycleOwner.
            5 -> {
                (target as NavBackStackEntry).lifecycle.removeObserver(handle as LifecycleEventObserver)
            }

            else -> {
                // Any other kind marks every entry in the back stack state as finished
                // transitioning. It uses the list as it stands at the moment dispose runs.
                for (entry in (target as State<List<NavBackStackEntry>>).value) {
                    (handle as ComposeNavigator).onTransitionComplete(entry)
                }
            }
        }
    }
}
