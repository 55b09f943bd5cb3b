/*
 * Applies a finished pawn move: the moved pawn leaves base with its new path index and grid cell,
 * and the animation state is cleared. Reaching home posts a side effect, and an extra turn reopens
 * dice rolling.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onPawnMoveCompleted(
    pawnId: Int,
    newPathIndex: Int,
    extraTurn: Boolean,
    gridX: Int,
    gridY: Int,
    isHome: Boolean
) {
    val updatedPawns = state.pawns.map {
        if (it.id == pawnId) {
            it.copy(
                pathIndex = newPathIndex,
                isInBase = false,
                isHome = isHome,
                gridX = gridX,
                gridY = gridY
            )
        } else {
            it
        }
    }
    reduce(pawnMoveCompletedReducer(extraTurn, updatedPawns))
    if (isHome) {
        postSideEffect(GameSideEffect.PawnReachedHome(pawnId, 1))
    }
    // This runs after the first reduce has already reset the dice, so rolling reopens only when it
    // is this player's turn.
    if (extraTurn) {
        reduce(pawnMoveCompletedExtraTurnReducer())
    }
    Logger.debug("Pawn move completed: $pawnId at ($gridX,$gridY), home=$isHome, extra=$extraTurn")
}
