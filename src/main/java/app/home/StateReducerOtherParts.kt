// StateReducer's last case, moved out of app/home/StateReducer.kt: it sets a CreateRoomState.selectedIndex of another
// version of the create-room state, which the built one lacks (matchsearch's ClearErrorIfNeeded, also out, calls it).
// Not built (out-of-build.txt).
package app.home

import matchsearch.CreateRoomState
import org.orbitmvi.orbit.syntax.simple.SimpleContext

            else -> {
                p1 as SimpleContext<CreateRoomState>
                return p1.state.copy(selectedIndex = value)
            }
