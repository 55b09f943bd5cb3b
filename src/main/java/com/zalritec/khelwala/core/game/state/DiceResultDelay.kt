package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.delay

/** Delays for the remaining time, then applies the dice result. */
internal suspend fun applyDiceResultAfterDelay(
    manager: GameStateManager,
    remainingMs: Long,
    value: Int,
    movablePawns: List<Int>
) {
    // If remainingMs is zero or negative, there is no wait. If the coroutine is cancelled during
    // the delay, the result is never applied.
    delay(remainingMs)
    manager.applyDiceResult(value, movablePawns)
}
