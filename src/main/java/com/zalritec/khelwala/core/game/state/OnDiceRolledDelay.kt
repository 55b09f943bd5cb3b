/*
 * Waits 800 ms, then runs a fresh intent that clears the triple-six state.
 */
package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent

internal suspend fun GameViewModel.resetAfterDelay() {
    delay(800)
    intent { clearTripleSix() }
}
