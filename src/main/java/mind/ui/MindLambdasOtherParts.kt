// Branches of mind/ui's kind-switch lambdas that belong to other parts, moved out of their files until those parts
// are in the build (out-of-build.txt): CellTapAction's last kind (another version of CreateRoomViewModel, with
// matchsearch's ClearErrorIfNeeded), MindActionHandler's kinds from 7 (app/game2's GameSocketListener), and
// MindSeatCallback's kinds 5 and 6 (an unknown `c.z`) and 7 (another version of NavigationViewModel's state).
package mind.ui

import matchsearch.ClearErrorIfNeeded
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import org.orbitmvi.orbit.syntax.simple.intent
import app.game2.GameSocketListener
import com.zalritec.khelwala.navigation.NavigationViewModel

// CellTapAction
            else -> (receiver as CreateRoomViewModel).intent { ClearErrorIfNeeded(cellIndex) }

// MindActionHandler
			else -> {
				val text = p1 as String
				val l = receiver as GameSocketListener
				// Messages that arrive after close are dropped.
				if (!l.closed.get()) {
					l.callbacks.onMessage(l, text)
					return Unit
				} else
					return Unit
			}

// MindSeatCallback
        5 -> {
            (receiver as c.z).d()
            Unit
        }
        6 -> {
            (receiver as c.z).d()
            Unit
        }
        7 -> {
            val state = (receiver as NavigationViewModel).state
            // Closing also clears target, so no stale target stays with the closed state.
            state.value = state.value.copy(isOpen = false, target = null)
            Unit
        }
