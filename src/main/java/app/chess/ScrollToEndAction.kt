package app.chess

import androidx.compose.foundation.ScrollState

/**
 * Scrolls a column to its bottom.
 */
class ScrollToEndAction(private val scrollState: ScrollState) {
    /**
     * maxValue is read on each call, so content added after construction is still reached.
     */
    suspend operator fun invoke() {
        scrollState.animateScrollTo(scrollState.maxValue)
    }
}
