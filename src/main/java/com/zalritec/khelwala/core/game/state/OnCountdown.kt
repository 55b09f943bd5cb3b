/*
 * Handles a countdown value: moves the state to the COUNTDOWN phase holding that value, posts a
 * matching CountdownTick side effect, then logs it.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onCountdown(value: Int) {
    reduce(OnCountdownReduce(value))
    val tick = GameSideEffect.CountdownTick(value)
    postSideEffect(tick)
    Logger.debug("Countdown: $value")
}
