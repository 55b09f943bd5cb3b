/*
 * Pushes each GameStateManager state into the view model through an Orbit intent, then emits the
 * matching side effects.
 */
package com.zalritec.khelwala.core.game.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun CoroutineScope.connectStateManager(
    stateManager: GameStateManager,
    model: GameViewModel,
) {
    stateManager.state.collectLatest { state ->
        model.intent {
            // The reduce runs first, so side effects follow the state swap.
            reduce { state }
            with(model) { emitSideEffectsForStateChange(state) }
        }
    }
}
