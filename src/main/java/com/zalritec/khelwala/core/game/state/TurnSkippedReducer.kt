/*
 * Supplies a reducer function that copies GameState with only the popup replaced by a TURN_SKIPPED
 * message naming the player and hearts remaining.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class TurnSkippedReducer(
    private val playerName: String,
    private val heartsRemaining: Int,
) : (SimpleContext<GameState>) -> GameState {

    override fun invoke(context: SimpleContext<GameState>): GameState {
        return context.state.copy(
            popup              = PopupState(PopupType.TURN_SKIPPED, "$playerName - Turn Skipped (${heartsRemaining}❤)"),
        )
    }
}
