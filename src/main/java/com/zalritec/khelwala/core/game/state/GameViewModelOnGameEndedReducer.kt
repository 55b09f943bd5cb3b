/*
 * Reducer that finishes the game, records the winner position and raises the results popup flag.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class GameViewModelOnGameEndedReducer(
    private val winner: Int,
) : (SimpleContext<GameState>) -> GameState {

    /**
     * No PopupState is set here; results use the separate showResultsPopup flag.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        gamePhase    = GamePhase.FINISHED,
        winner       = winner,
        showResultsPopup = true,
    )
}
