/*
 * Reducer that re-enables dice rolling, changing only canRollDice in the current state.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

object DiceRolledResetReduce : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context: SimpleContext<GameState>) = context.state.copy(
        canRollDice = true
    )
}
