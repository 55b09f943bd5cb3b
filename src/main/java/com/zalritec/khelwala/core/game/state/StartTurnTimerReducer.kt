package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Replaces only turnTimeRemaining and carries every other field over through copy.
 */
class StartTurnTimerReducer(private val newTime: Int) : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context: SimpleContext<GameState>): GameState =
        context.state.copy(turnTimeRemaining = newTime)
}
