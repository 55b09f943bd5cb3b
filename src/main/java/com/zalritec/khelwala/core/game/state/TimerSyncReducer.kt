package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Overwrites turnTimeRemaining with the synced value. Other fields stay unchanged.
 */
class TimerSyncReducer(private val remaining: Int) : (SimpleContext<GameState>) -> GameState {
    override fun invoke(s: SimpleContext<GameState>): GameState {
        return s.state.copy(turnTimeRemaining = remaining)
    }
}
