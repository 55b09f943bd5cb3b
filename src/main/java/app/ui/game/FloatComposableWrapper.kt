package app.ui.game

import androidx.compose.runtime.Composable

/**
 * Holds the size for playDieIcon so the call can run later as a composable.
 */
class FloatComposableWrapper(private val size: Float) {

    @Composable
    operator fun invoke() {
        playDieIcon(size)
    }
}
