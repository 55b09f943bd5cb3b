/*
 * Marks a player disconnected in the game state, then posts a side effect and logs it.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import logging.Logger

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.playerDisconnected(playerId: String) {
    reduce {
        state.copy(players = state.players.map {
            // An unknown id changes no player, yet the effect below is still posted.
            if (it.id == playerId) it.copy(isConnected = false) else it
        })
    }
    postSideEffect(GameSideEffect.PlayerDisconnected(playerId))
    Logger.debug("Player disconnected: $playerId")
}
