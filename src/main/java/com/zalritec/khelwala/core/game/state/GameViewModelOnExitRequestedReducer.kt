package com.zalritec.khelwala.core.game.state

/**
 * Only showExitDialog changes; every other field keeps its current value.
 */
internal fun onExitRequestedReducer(state: GameState) = state.copy(showExitDialog = true)
