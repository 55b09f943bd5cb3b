/*
 * Builds a reducer that blocks dice rolls and marks a move animation as running. It stores the
 * pawn id, its start and end coordinates and the full path, with 0f passed before the path.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

fun pawnMoveStartedReducer(
    pawnId: Int,
    fromPos: Pair<Float, Float>,
    toPos: Pair<Float, Float>,
    path: List<Pair<Float, Float>>
): SimpleContext<GameState>.() -> GameState = {
    state.copy(
        canRollDice = false,
        moveAnimationInProgress = true,
        animatingPawn = AnimatingPawn(
            pawnId,
            fromPos.first,
            fromPos.second,
            toPos.first,
            toPos.second,
            0f,
            path
        )
    )
}
