/*
 * Reducer run on connection: ends reconnecting and sets connection quality to EXCELLENT, leaving
 * every other state field unchanged.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

object OnConnectedReduce : (SimpleContext<GameState>) -> GameState {
    override fun invoke(context : SimpleContext<GameState>) = context.state.copy(
        isReconnecting = false,
        connectionQuality = ConnectionQuality.EXCELLENT
    )
}
