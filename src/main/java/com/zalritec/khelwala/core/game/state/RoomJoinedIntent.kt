/*
 * Stores a joined room in the game state, covering the room id, the player list and the local seat
 * position, then logs the room id and the player count.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.roomJoined(
    roomId: String,
    players: List<PlayerState>,
    localPosition: Int
) {
    // The local player id comes from the player seated at localPosition. If no player matches that
    // seat, the earlier localPlayerId is kept rather than cleared.
    reduce {
        state.copy(
            roomId = roomId,
            players = players,
            localPlayerId = players.firstOrNull { it.position == localPosition }?.id
                ?: state.localPlayerId,
            localPlayerPosition = localPosition,
        )
    }
    Logger.debug("Room joined: $roomId with ${players.size} players")
}
