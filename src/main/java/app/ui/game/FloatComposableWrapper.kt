package app.ui.game

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Holds the size for PlayDieIcon so the call can run later as a composable.
 */
class FloatComposableWrapper(private val size: Dp) {

    @Composable
    operator fun invoke() {
        PlayDieIcon(size)
    }
}
