/*
 * Runs inside one Orbit intent in a fixed order: the tick-stop effect is posted first, then the
 * state is reduced, then the view model's timer starts and TurnChanged is posted, so both see the
 * new turn state.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Turn started for a given position. Stops the clock tick, updates currentPlayerPosition
 * and isMyTurn, resets the per-turn roll state and starts the turn timer.
 */
internal class TurnStartedIntent(
    private val playerPosition: Int,
    private val model: GameViewModel,
    private val extraTurn: Boolean,
    private val timeRemaining: Int,
) {

    suspend fun invoke(syntax: SimpleSyntax<GameState, GameSideEffect>) {
        syntax.postSideEffect(GameSideEffect.StopClockTick)
        // Computed once, before the reduce, from the current localPlayerPosition; the same value
        // goes into the state and into TurnChanged.
        val isMyTurn = playerPosition == syntax.state.localPlayerPosition
        // A timeRemaining of 0 or less falls back to turnTimerMax, e.g. 0 with a max of 15 stores
        // 15.
        syntax.reduce {
            state.copy(
                currentPlayerPosition = playerPosition,
                diceValue = 0,
                hasRolled = false,
                isMyTurn = isMyTurn,
                eliminatedPositions = emptyList(),
                turnTimeRemaining = if (timeRemaining > 0) timeRemaining else state.turnTimerMax,
                selectedToken = null,
                pendingSpecialRoll = false,
            )
        }
        // Start turn timer
        model.startTurnTimer()
        syntax.postSideEffect(GameSideEffect.TurnChanged(playerPosition, isMyTurn))
        Logger.debug("Turn started: player $playerPosition, isMyTurn=$isMyTurn, extraTurn=$extraTurn")
    }
}
