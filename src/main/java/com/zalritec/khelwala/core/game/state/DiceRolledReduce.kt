/*
 * Reducer for a dice roll: stores the value, marks the dice rolled and starts the rolling
 * animation toward that value.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

class DiceRolledReduce(
    private val value: Int,
    private val isTripleSix: Boolean,
    private val eligiblePawns: List<Int>
) : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context: SimpleContext<GameState>) = context.state.copy(
        diceValue = value,
        diceRolled = true,
        eligiblePawnIds = if (isTripleSix) emptyList() else eligiblePawns,
        diceAnimation = DiceAnimation(
            isRolling = true,
            finalValue = value
        )
    )
}
