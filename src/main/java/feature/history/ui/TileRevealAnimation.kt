/*
 * Moves a tile's progress to 1 after a delay that grows with its index, and records the tile's key
 * in revealed.
 */
package feature.history.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

private class TileRevealAnimation(
    private val revealed: MutableSet<String>,
    private val key: String,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val index: Int,
) {
    suspend fun run() {
        // The key is added before any waiting, so it stays recorded even if the delay is
        // cancelled.
        revealed += key
        // Progress already at 1 skips both the delay and the animation.
        if (progress.value < 1f) {
            // The index is capped at 6. Index 2 waits 90 ms, while index 10 waits 270 ms, the same
            // as index 6.
            val delay = (index.coerceAtMost(6) * 45).toLong()
            delay(delay)
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = 360, easing = FastOutSlowInEasing),
            )
        }
    }
}
