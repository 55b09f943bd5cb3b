/*
 * Handles an exit request by opening the exit dialog in state, then posting a confirmation side
 * effect.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onExitRequested() {
    reduce { onExitRequestedReducer(state) }
    postSideEffect(GameSideEffect.ShowExitConfirmation)
}
