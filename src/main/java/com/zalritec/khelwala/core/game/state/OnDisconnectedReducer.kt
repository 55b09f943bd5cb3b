package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleContext

// âŒ Reducer for disconnection
internal object OnDisconnectedReducer : (SimpleContext<GameState>) -> GameState {
    /**
     * Also clears reconnecting; every other field is kept as it was.
     */
    override fun invoke(context: SimpleContext<GameState>): GameState = context.state.copy(
        reconnecting = false,
        connectionQuality = ConnectionQuality.DISCONNECTED
    )
}
