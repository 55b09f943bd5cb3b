package com.zalritec.khelwala.core.game.state

import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * An unrecoverable error mid-game.
 *
 * Logs and shows the error, then navigates back.
 */
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onFatalError(message: String) {
    Logger.error("Fatal game error — leaving: $message")
    // No state is reduced here; ShowError is posted before NavigateBack, so the message comes
    // first.
    postSideEffect(GameSideEffect.ShowError(message))
    postSideEffect(GameSideEffect.NavigateBack)
}
