/*
 * Handles a dice tap: when rolling is allowed, it stops the clock tick, plays the dice sound and
 * asks for a roll, all through side effects.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

// ğŸ² Handle dice tap
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onDiceTapped() {
    // When rolling is refused, no side effect is posted, so the tap is ignored.
    if (!state.canRollDiceComputed) {
        Logger.warn("Cannot roll dice: canRoll=${state.canRollDice}, isMyTurn=${state.isMyTurn}")
        return
    }

    // ğŸ”‡ STOP CLOCK TICK when dice is tapped
    postSideEffect(GameSideEffect.StopClockTick)

    postSideEffect(GameSideEffect.PlayDiceSound)

    postSideEffect(GameSideEffect.SendDiceRoll)
    Logger.debug("Dice tapped - sending roll request")
}
