/*
 * Acts as a reducer chosen by caseIndex: cases 0 and 1 copy HomeState with the value in one field,
 * and case 2 sets a graphics layer's alpha.
 */
package app.home

import androidx.compose.ui.graphics.GraphicsLayerScope
import matchsearch.CreateRoomState
import org.orbitmvi.orbit.syntax.simple.SimpleContext

class StateReducer(
    private val value: Int,
    private val caseIndex: Int
) : (Any?) -> Any? {
    /**
     * An unknown caseIndex throws IllegalArgumentException only when invoked, not at construction.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> {
                p1 as SimpleContext<HomeState>
                return p1.state.copy(pendingOfflineResults = value)
            }
            1 -> {
                p1 as SimpleContext<HomeState>
                return p1.state.copy(streakGoal = value)
            }
            2 -> {
                p1 as GraphicsLayerScope
                // Any positive value gives full opacity; zero or a negative value, e.g. 0, gives
                // 0.5f.
                p1.alpha = if (value > 0) 1f else 0.5f
                return Unit
            }
            else -> {
                // The create-room case of another version is in StateReducerOtherParts.kt.
                throw IllegalArgumentException("StateReducer case $caseIndex")
            }
        }
    }
}
