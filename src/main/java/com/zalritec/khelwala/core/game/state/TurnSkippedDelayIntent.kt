package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Clears the turn-skipped popup after a 2-second delay.
 * The delay runs in the coroutine scope, the state change in a new intent { }.
 */
internal class TurnSkippedDelayIntent(private val model: GameViewModel) {

    suspend fun CoroutineScope.invoke() {
        delay(2000)
        model.intent {
            // Clears popup whatever its type, so a newer popup shown during the wait is also
            // removed.
            reduce { state.copy(popup = null) }
        }
    }
}
