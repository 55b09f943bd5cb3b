package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * An extra turn was granted.
 *
 * Resets the dice state, shows the extra-turn banner and then posts
 * the ExtraTurn side effect.
 */

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onExtraTurn() {
    // Reduce completes before ExtraTurn is posted, so observers of the effect already see the
    // banner flag.
    reduce { onExtraTurnReducer(state) }
    postSideEffect(GameSideEffect.ExtraTurn)
}
