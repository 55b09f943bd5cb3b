package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Triple-six detected: delegates the state update to [TripleSixReducer].
 */
internal class OnTripleSixIntent {

    suspend fun invoke(syntax: SimpleSyntax<GameState, GameSideEffect>) {
        // The TripleSixReducer object is passed directly as the reduce function.
        syntax.reduce(TripleSixReducer)
    }

}
