package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * Job that starts the clock tick animation ~3 seconds before the client's turn timer expires.
 * Waits `timerMax - 3` seconds (7 seconds when timerMax is unset) then posts StartClockTick side effect.
 */
internal class StartClientTimerJob(private val timerMax: Int, private val model: GameViewModel) {

    suspend fun CoroutineScope.invoke() {
        val maxSeconds = if (timerMax > 0) timerMax else 7
        // With timerMax 10 this waits 7 s. A timerMax of 2 gives a negative delay, which is
        // clamped to zero.
        val delayMs = (maxSeconds - 3) * 1000L
        delay(delayMs.coerceAtLeast(0L))
        val currentState = model.container.stateFlow.value
        // State is read again after the wait because the game may have left PLAYING.
        if (currentState.phase != GamePhase.PLAYING) return
        // Only start tick for local player when their turn is still active
        if (currentState.isMyTurn && !model.clockTickStarted) {
            model.intent {
                postSideEffect(GameSideEffect.StartClockTick)
            }
            // While this flag stays true, later jobs skip posting the tick.
            model.clockTickStarted = true
            Logger.debug("Orbit: StartClockTick (client) at ~3s remaining")
        }
    }

}
