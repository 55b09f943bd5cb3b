/*
 * Reducer that stores the table's player list, turn timer limit and game duration, leaving every
 * other field unchanged.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class GameViewModelOnGameTableInfoReducer(
    private val players: List<PlayerState>,
    private val turnTimerMax: Int,
    private val gameDuration: Int,
) : (SimpleContext<GameState>) -> GameState {

    /**
     * Only turnTimerMax changes; turnTimerSecondsLeft is left as it was.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        players      = players,
        turnTimerMax = turnTimerMax,
        gameDuration = gameDuration,
    )
}
