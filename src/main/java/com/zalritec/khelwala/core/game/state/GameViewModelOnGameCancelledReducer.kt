/*
 * Reducer that ends the game and shows a cancellation popup carrying the given message.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class GameViewModelOnGameCancelledReducer(
    private val message: String,
) : (SimpleContext<GameState>) -> GameState {

    /**
     * Every other state field keeps its value through copy.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        gamePhase = GamePhase.FINISHED,
        popup     = PopupState(type = PopupType.GAME_CANCELLED, message = message),
    )
}
