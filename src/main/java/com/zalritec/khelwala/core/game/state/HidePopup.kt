/*
 * Dismisses the current popup by nulling it, the same reduction clearNoValidMovesPopup performs.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.onHidePopup() =
    reduce { state.copy(popup = null) }
