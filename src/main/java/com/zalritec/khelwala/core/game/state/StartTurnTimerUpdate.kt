/*
 * Runs StartTurnTimerReducer through Orbit's reduce, so turnTimeRemaining becomes newTime and
 * every other GameState field stays as it was.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class StartTurnTimerUpdate(private val newTime: Int) {
    suspend fun invoke(syntax: SimpleSyntax<GameState, GameSideEffect>) {
        syntax.reduce(StartTurnTimerReducer(newTime))
    }
}
