package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

// Waits for the popup's duration, then clears it from the state.
suspend fun CoroutineScope.dismissPopupAfterDelay(viewModel: GameViewModel, duration: Long) {
    delay(duration)
    // Clears whatever popup is shown then, even one set after this delay began.
    viewModel.intent {
        reduce { state.copy(popup = null) }
    }
}
