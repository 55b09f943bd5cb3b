/*
 * Builds a reducer setting canRollDice to isMyTurn, so rolling reopens only on your own turn.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

fun pawnMoveCompletedExtraTurnReducer(): SimpleContext<GameState>.() -> GameState = {
    state.copy(canRollDice = state.isMyTurn)
}
