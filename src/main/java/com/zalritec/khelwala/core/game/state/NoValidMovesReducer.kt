/*
 * Plain reducer function object that returns a copy of state showing the NO_VALID_MOVES popup.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

/** Shows the "No Valid Moves" popup. */
object NoValidMovesReducer : (SimpleContext<GameState>) -> GameState {
    /**
     * Overwrites any popup already shown instead of queueing this one.
     */
    override fun invoke(ctx: SimpleContext<GameState>) = ctx.state.copy(
        popup = PopupState(PopupType.NO_VALID_MOVES, "No Valid Moves")
    )
}
