/*
 * Closes the exit dialog by reducing state; no side effect is posted.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

// âŒ Cancel exit
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onExitCancelled() {
    reduce(OnExitCancelledReducer)
}
