/*
 * An Orbit reducer function that returns a copy of the game state with its popup replaced by a new
 * PopupState of the given type and message.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class PopupReducer(
    private val type: PopupType,
    private val message: String
) : (SimpleContext<GameState>) -> GameState {
    override fun invoke(s: SimpleContext<GameState>): GameState {
        return s.state.copy(popup = PopupState(type, message))
    }

}
