/*
 * Handles a pawn kill: the state gets a kill effect first, then the clock tick is stopped and the
 * kill is posted as side effects.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onPawnKilled(
    killedPawnId: Int,
    killerPawnId: Int,
    killPosition: Pair<Float, Float>,
    killerPlayerId: String
) {
    reduce(pawnKilledReducer(killPosition, killedPawnId, killerPlayerId))
    postSideEffect(GameSideEffect.StopClockTick)
    // Only this side effect carries the killer pawn id; the state keeps the killer's player id
    // instead.
    postSideEffect(GameSideEffect.PawnKilled(killedPawnId = killedPawnId, killerPawnId = killerPawnId))
    Logger.debug("Pawn killed: $killedPawnId by $killerPawnId at $killPosition")
}
