/*
 * Marks the connection as disconnected and clears reconnecting, then posts a Disconnected side
 * effect, so observers get the new state before the event.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

// âŒ Handle disconnection
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onDisconnected() {
    reduce(OnDisconnectedReducer)
    postSideEffect(GameSideEffect.Disconnected)
}
