package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent

// Gives the player time to see the roll before the turn moves on.
suspend fun CoroutineScope.onNoValidMovesDelay(viewModel: GameViewModel) {
    // 2000 ms, so the roll stays on screen for two seconds.
    delay(2000)
    // After the wait, this re-enters the view model as a new intent.
    viewModel.intent {
        onNoValidMovesIntent()
    }
}
