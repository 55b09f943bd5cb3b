package com.zalritec.khelwala.core.game.state

/**
 * Hides the dialog and sets exitConfirmed; every other field keeps its value.
 */
internal fun onExitConfirmedReducer(state: GameState) = state.copy(
    showExitDialog = false,
    exitConfirmed = true,
)
