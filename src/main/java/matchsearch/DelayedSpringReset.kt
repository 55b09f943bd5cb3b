package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import kotlinx.coroutines.delay

/**
 * Unless [alphaAnim] is already at 0, waits [minutes] × 60 ms and then
 * springs it back to 0.
 */
suspend fun delayedSpringReset(alphaAnim: Animatable<Float, AnimationVector1D>, minutes: Int) {
    if (alphaAnim.value == 0f) return  // already at rest, nothing to do
    // The wait is minutes × 60 ms, so 5 waits 300 ms.
    delay(minutes * 60L)

    // This suspends until the spring settles at 0.
    alphaAnim.animateTo(
        0.0f,
        spring(
            dampingRatio = 0.55f, // Some bounce for natural feel
            stiffness = Spring.StiffnessMediumLow
        )
    )
}
