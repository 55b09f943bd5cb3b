/*
 * Records a dice result in state and notifies the UI, stopping the clock tick first; a triple six
 * also schedules its own later reset.
 */
package com.zalritec.khelwala.core.game.state

import androidx.lifecycle.viewModelScope
import logging.Logger
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

// ğŸ² Process dice roll result
internal suspend fun SimpleSyntax<GameState, GameSideEffect>.onDiceRolled(
    value: Int,
    isTripleSix: Boolean,
    model: GameViewModel,
    eligiblePawns: List<Int>
) {

    // ğŸ”‡ STOP CLOCK TICK when dice is rolled
    postSideEffect(GameSideEffect.StopClockTick)

    reduce(DiceRolledReduce(value, isTripleSix, eligiblePawns))

    postSideEffect(GameSideEffect.DiceRolled(value))

    if (isTripleSix) {
        // Launched in the view model's scope and not awaited, so this intent finishes without
        // waiting out the reset delay.
        model.viewModelScope.launch {
            model.resetAfterDelay()
        }
    }

    Logger.debug("Dice rolled: $value, eligible=${eligiblePawns.size}, tripleSix=$isTripleSix")
}
