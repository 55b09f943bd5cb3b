/*
 * Applies table info to state through its reducer, then logs the player count and both durations
 * in seconds.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onGameTableInfo(
    players: List<PlayerState>,
    turnTimerMax: Int,
    gameDuration: Int,
) {
    // The reducer class is invoked directly on this context inside reduce.
    reduce { GameViewModelOnGameTableInfoReducer(players, turnTimerMax, gameDuration).invoke(this) }
    Logger.debug("Game table info: ${players.size} players, turn=${turnTimerMax}s, game=${gameDuration}s",
    )
}
