/*
 * Builds a reducer that replaces the state's kill effect with one at the kill position, naming the
 * killed pawn and killer player, with 0f last.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

fun pawnKilledReducer(
    killPosition: Pair<Float, Float>,
    killedPawnId: Int,
    killerPlayerId: String
): SimpleContext<GameState>.() -> GameState = {
    state.copy(
        killEffect = KillEffect(
            killPosition.first,
            killPosition.second,
            killedPawnId,
            killerPlayerId,
            0f
        )
    )
}
