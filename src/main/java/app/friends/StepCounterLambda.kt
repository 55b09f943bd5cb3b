package app.friends

import androidx.compose.runtime.MutableIntState

/**
 * Sets a screen's step counter; kind 5, the tic-tac-toe screen's help button, opens its tips at the first step
 * ([counter] holds the tip shown, -1 for none).
 */
class StepCounterLambda(private val counter: MutableIntState, private val kind: Int) : () -> Unit {
    override fun invoke() {
        counter.intValue = 0
    }
}
