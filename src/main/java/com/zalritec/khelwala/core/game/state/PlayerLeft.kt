/*
 * Handles a player leaving by clearing their connection flag and posting a side effect.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.playerLeft(playerId: String) {
    reduce {
        state.copy(players = state.players.map {
            // The player entry is kept and only isConnected is cleared, as on a disconnect.
            if (it.id == playerId) it.copy(isConnected = false) else it
        })
    }
    postSideEffect(GameSideEffect.PlayerLeft(playerId))
}
