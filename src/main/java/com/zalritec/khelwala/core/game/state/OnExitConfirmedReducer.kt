/*
 * Reducer that hides the exit dialog and leaves all other fields as they were; its result is the
 * same as the cancel reducer's.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

// ğŸšª Reducer for exit confirmed
internal object OnExitConfirmedReducer : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        showExitDialog = false
    )
}
