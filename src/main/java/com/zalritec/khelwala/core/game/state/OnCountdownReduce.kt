/*
 * Reducer for one countdown step: enters the COUNTDOWN phase and stores the value; repeated calls
 * just overwrite it.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class OnCountdownReduce(
    private val value: Int
) : (SimpleContext<GameState>) -> GameState {

    override fun invoke(context: SimpleContext<GameState>) = context.state.copy(
        phase = GamePhase.COUNTDOWN,
        countdown = value
    )
}
