package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Update AI state.
 * @param isAi whether the current turn is played by AI
 * @param aiColor which color the AI is playing
 */
internal class SetAiTurnIntent(private val isAi: Boolean, private val aiColor: PlayerColor) {

    suspend fun invoke(syntax: SimpleSyntax<GameState, GameSideEffect>) {
        syntax.reduce {
            // Both fields are written together, so aiPlayerColor is overwritten even when isAi is
            // false.
            state.copy(isAiTurn = isAi, aiPlayerColor = aiColor)
        }
    }

}
