/*
 * Reducer that hides the exit dialog and copies every other state field unchanged.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

// âŒ Reducer for exit cancelled
internal object OnExitCancelledReducer : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        showExitDialog = false
    )
}
