package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/**
 * Drives [alpha]:
 * - With `fadeIn` true: snaps to 1f when [animationPaused], otherwise
 *   animates to 1f over 650 ms with FastOutSlowInEasing.
 * - With `fadeIn` false: snaps to 0f.
 */
suspend fun fadeAnimation(
    fadeIn: Boolean, alpha: Animatable<Float, AnimationVector1D>, animationPaused: Boolean
) {
    if (fadeIn) {
        if (animationPaused) {
            // When paused, the value jumps straight to full opacity without waiting 650 ms.
            alpha.snapTo(1f)
        } else {
            alpha.animateTo(1f, tween(650, easing = FastOutSlowInEasing))
        }
    } else {
        // Fading out never animates.
        alpha.snapTo(0f)
    }
}
