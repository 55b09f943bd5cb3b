/*
 * Returns a killed pawn to its owner's start once the kill animation ends: it finds the pawn's
 * player colour, maps that colour to a backend start position, and converts that to grid
 * coordinates. A single reduce then updates that pawn and clears killAnimation.
 */
package com.zalritec.khelwala.core.game.state

import com.zalritec.khelwala.core.game.board.BoardConstants
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onKillAnimationComplete(killedPawnId: Int) {
    val killedPawn = state.pawns.find { it.id == killedPawnId }
    val killedPlayer = state.players.find { it.position == killedPawn?.playerPosition }
    // If the pawn, its player or the colour is missing, this falls back to RED, so the start
    // position becomes 0.
    val color = killedPlayer?.color?.name ?: "RED"
    // Start position on the backend path for the owner's colour
    val newStartPos = when (color.uppercase()) {
        "RED" -> 0
        "GREEN" -> 13
        "YELLOW" -> 39
        "BLUE" -> 26
        else -> 0
    }
    // The pawn id modulo 4 is passed as the third argument, so id 6 passes 2.
    val (newGridX, newGridY) = BoardConstants.backendPathToGrid(
        newStartPos,
        color,
        killedPawnId % 4
    )

    reduce {
        val updatedPawns = state.pawns.map {
            // If no pawn has this id, the pawns are left unchanged but killAnimation is still
            // cleared.
            if (it.id == killedPawnId) it.copy(
                startPosition = newStartPos,
                isHome = false,
                isFinished = false,
                gridX = newGridX,
                gridY = newGridY
            ) else it
        }

        state.copy(pawns = updatedPawns, killAnimation = null)
    }
}
