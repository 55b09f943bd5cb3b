/*
 * Sets popup to null, dismissing whichever popup is showing, whatever its type.
 */
package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

suspend fun SimpleSyntax<GameState, GameSideEffect>.clearNoValidMovesPopup() =
    reduce { state.copy(popup = null) }
