/*
 * Posts the StartClockTick side effect through Orbit's SimpleSyntax and leaves GameState
 * unchanged.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

class StartTurnTimerTick {
    suspend fun invoke(syntax: SimpleSyntax<GameState, GameSideEffect>) {
        syntax.postSideEffect(GameSideEffect.StartClockTick)
    }
}
