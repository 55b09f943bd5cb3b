/*
 * Marks the game state as reconnecting and then posts a Reconnecting side effect, so observers see
 * the flag before the effect arrives.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.reconnecting() {
    reduce { state.copy(isReconnecting = true) }
    postSideEffect(GameSideEffect.Reconnecting)
}
