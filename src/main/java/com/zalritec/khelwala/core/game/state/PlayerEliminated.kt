/*
 * Flags one player as eliminated and posts a side effect carrying the given position.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.playerEliminated(playerId: String, position: Int) {
    reduce {
        state.copy(players = state.players.map {
            // isConnected is left unchanged, so an eliminated player may stay connected.
            if (it.id == playerId) it.copy(isEliminated = true) else it
        })
    }
    postSideEffect(GameSideEffect.PlayerEliminated(playerId, position))
}
