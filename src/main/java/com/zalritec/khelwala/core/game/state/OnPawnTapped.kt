/*
 * Accepts a pawn tap only for a pawn listed as movable, then posts a select request as a side
 * effect; any other tap is logged and dropped.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

suspend fun SimpleSyntax<GameState, GameSideEffect>.onPawnTapped(pawnId: Int) {
    if (pawnId !in state.movablePawns) {
        Logger.warn("Pawn $pawnId not in movable pawns: ${state.movablePawns}")
        return
    }
    postSideEffect(GameSideEffect.SendPawnSelect(pawnId))
    Logger.debug("Pawn $pawnId selected")
}
