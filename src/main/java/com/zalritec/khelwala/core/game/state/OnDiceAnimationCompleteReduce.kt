/*
 * Reducer that marks the dice animation as no longer rolling while keeping its final value; a null
 * animation stays null.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

object OnDiceAnimationCompleteReduce : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context : SimpleContext<GameState>) = context.state.copy(
        diceAnimation = context.state.diceAnimation?.copy(isRolling = false)
    )

}
