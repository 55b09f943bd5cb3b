/*
 * Reacts to lifecycle events in one of four ways picked by caseIndex, casting target to the type
 * that branch needs. Case 0 mirrors "resumed or later" into a Boolean state. Case 1 starts a
 * friends load on each resume. Case 2 pushes the target state into the navController and its
 * entries, and any other index tracks started status.
 */
package app.ui.game

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import app.friends.InitFriendsIntent
import org.orbitmvi.orbit.syntax.simple.intent

class LifecycleObserver(val target: Any, val caseIndex: Int) : LifecycleEventObserver {
    @Suppress("UNCHECKED_CAST")
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (caseIndex) {
            0 -> {
                (target as MutableState<Boolean>).value = event.targetState.isAtLeast(Lifecycle.State.RESUMED)
            }
            1 -> {
                if (event == Lifecycle.Event.ON_RESUME) {
                    val friendsViewModel = target as FriendsViewModel
                    friendsViewModel.intent(transformer = InitFriendsIntent(friendsViewModel, null))
                }
            }
            2 -> {
                val navController = target as m0.A_2
                navController.r = event.targetState
                // r is set on every event, but the entries are updated only while c is non-null.
                if (navController.c != null) {
                    for (entry in navController.g as Iterable<m0.k>) {
                        entry.d = event.targetState
                        entry.c()
                    }
                }
            }
            else -> {
                val startedTracker = target as p0.d_2
                if (event == Lifecycle.Event.ON_START) {
                    startedTracker.f = true
                } else if (event == Lifecycle.Event.ON_STOP) {
                    // Events other than ON_START and ON_STOP leave f unchanged.
                    startedTracker.f = false
                }
            }
        }
    }
}
