package com.zalritec.khelwala.core.game.state

/**
 * Hides the dialog and sets forfeitLocked; every other field keeps its value.
 */
internal fun onExitConfirmedReducer(state: GameState) = state.copy(
    showExitConfirmation = false,
    forfeitLocked = true,
)
