/*
 * Reducer that finishes the game and shows a tie popup with the given message.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class GameViewModelOnGameTieReducer(
    private val message: String,
) : (SimpleContext<GameState>) -> GameState {

    /**
     * No winner is written, so state.winner keeps its prior value.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        gamePhase = GamePhase.FINISHED,
        popup     = PopupState(type = PopupType.GAME_TIE, message = message),
    )
}
