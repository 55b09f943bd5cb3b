/*
 * Sets one player's score by seat position, then posts a ScoreUpdated side effect with that
 * player's id, the new score and the change from the old score.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.scoreUpdate(
    playerPosition: Int,
    newScore: Int
) {
    // This is read before reduce so the delta compares against the earlier score. A position with
    // no player counts as 0.
    val oldScore = state.players.firstOrNull { it.position == playerPosition }?.score ?: 0
    reduce {
        state.copy(
            players = state.players.map {
                if (it.position == playerPosition) it.copy(score = newScore) else it
            }
        )
    }
    // State here is already the updated copy. For example, an old score of 12 and a new score of
    // 20 give a delta of 8, and an unknown position gives an empty id.
    postSideEffect(
        GameSideEffect.ScoreUpdated(
            playerId = state.players.firstOrNull { it.position == playerPosition }?.id ?: "",
            newScore = newScore,
            delta = newScore - oldScore
        )
    )
}
