/*
 * Reducer that switches the game to PLAYING and fills in the turn, timers, start time and pawns
 * from its constructor values.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class GameViewModelOnGameStartedReducer(
    private val firstTurn: Int,
    private val gameDuration: Int,
    private val startedAt: Long,
    private val pawns: List<PawnState>,
) : (SimpleContext<GameState>) -> GameState {

    /**
     * isMyTurn is true only when firstTurn matches localPlayerPosition, so firstTurn 2 with
     * position 2 gives true; the turn timer restarts from whatever turnTimerMax the state already
     * holds.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        gamePhase = GamePhase.PLAYING,
        activePlayerPos = firstTurn,
        isMyTurn = (firstTurn == context.state.localPlayerPosition),
        turnTimerSecondsLeft = context.state.turnTimerMax,
        gameTimerSecondsLeft = gameDuration,
        gameDuration = gameDuration,
        firstRoll = true,
        gameStartedAtMs = startedAt,
        pawns    = pawns,
    )
}
