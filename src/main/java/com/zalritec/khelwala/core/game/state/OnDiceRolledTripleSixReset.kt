package com.zalritec.khelwala.core.game.state

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

// ğŸ”„ Auto-clear triple six after delay
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.clearTripleSix() {
    // Called from resetAfterDelay as a fresh intent, 800 ms after a triple six.
    reduce(DiceRolledResetReduce)
}
