/*
 * Marks a player connected again in the game state, then posts a reconnected side effect and logs
 * it.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import logging.Logger

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.playerReconnected(playerId: String) {
    reduce {
        state.copy(players = state.players.map {
            // Only the connection flag changes, so elimination and other fields persist across the
            // reconnect.
            if (it.id == playerId) it.copy(isConnected = true) else it
        })
    }
    postSideEffect(GameSideEffect.PlayerReconnected(playerId))
    Logger.debug("Player reconnected: $playerId")
}
