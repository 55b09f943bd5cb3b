/*
 * Stores the remaining game time as given, with no clamping or range check.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onGameTimerUpdate(remaining: Int) =
    reduce { state.copy(gameTimeRemaining = remaining) }
