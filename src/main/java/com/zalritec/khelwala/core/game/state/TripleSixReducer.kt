/*
 * A singleton Orbit reducer that copies the game state with forceRollSix set to true and leaves
 * every other field as it was.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

object TripleSixReducer : (SimpleContext<GameState>) -> GameState {
    override fun invoke(s: SimpleContext<GameState>): GameState {
        return s.state.copy(forceRollSix = true)
    }
}
