/*
 * Handles a confirmed exit: the state update comes first, and only then is the back navigation
 * side effect posted.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onExitConfirmed() {
    reduce { onExitConfirmedReducer(state) }
    postSideEffect(GameSideEffect.NavigateBack)
}
