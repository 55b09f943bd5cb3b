/*
 * Builds a reducer that ends the move animation, swaps in the updated pawns and clears the movable
 * pawns. With an extra turn it also resets the dice to unrolled with a value of zero.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

fun pawnMoveCompletedReducer(
    extraTurn: Boolean,
    updatedPawns: List<PawnState>
): SimpleContext<GameState>.() -> GameState = {
    state.copy(
        animatingPawn = null,
        moveAnimationInProgress = false,
        pawns = updatedPawns,
        movablePawns = emptyList(),
        diceRolled = if (extraTurn) false else state.diceRolled,
        diceValue = if (extraTurn) 0 else state.diceValue
    )
}
