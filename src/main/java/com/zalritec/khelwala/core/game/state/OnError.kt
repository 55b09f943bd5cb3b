/*
 * Shows an error message to the user through a side effect and also logs it at error level; state
 * is left unchanged.
 */
package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

// âŒ Handle error
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onError(message: String) {
    postSideEffect(GameSideEffect.ShowError(message))
    Logger.error("Game error: $message")
}
