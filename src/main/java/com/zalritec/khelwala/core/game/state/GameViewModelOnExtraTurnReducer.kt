/*
 * Zeroes the dice, stops rolling and marks an extra turn pending.
 */
package com.zalritec.khelwala.core.game.state

internal fun onExtraTurnReducer(state: GameState) = state.copy(
    diceValue = 0,
    isDiceRolling = false,
    isMyTurn = state.isMyTurn,
    extraTurnPending = true,
)
