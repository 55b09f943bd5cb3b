/*
 * Supplies a new Compose state whose starting value is the initial value clamped to 0 or 1; for
 * example, 5 becomes 1 and -3 becomes 0.
 */
package streak.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class MutableIntStateProvider(private val initialValue: Int) : () -> MutableState<Int> {
    override fun invoke(): MutableState<Int> = mutableStateOf(initialValue.coerceIn(0, 1))
}
