/*
 * Stops the dice rolling animation in state through OnDiceAnimationCompleteReduce, posting no side
 * effect.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onDiceAnimationComplete() {
    reduce(OnDiceAnimationCompleteReduce)
}
