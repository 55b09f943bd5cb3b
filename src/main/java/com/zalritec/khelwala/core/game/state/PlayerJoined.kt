/*
 * Adds or replaces a player in the game state, then posts a joined side effect.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.playerJoined(player: PlayerState) {
    // Removing the same id first avoids duplicates; a rejoining player moves to the end of the
    // list.
    val updatedPlayers = state.players.filter { it.id != player.id } + player
    reduce { state.copy(players = updatedPlayers) }
    postSideEffect(GameSideEffect.PlayerJoined(player.id, player.name))
}
