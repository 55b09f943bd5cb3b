/*
 * Springs an animatable down to zero after a delay that grows with its index, so a list of them
 * leaves one after another.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.delay

internal suspend fun Animatable<Float, AnimationVector1D>.delayedSpringOut(index: Int) {
    // For example, index 3 waits 210 ms and index 0 starts at once.
    delay(index * 70L)
    animateTo(
        0f,
        spring(
            dampingRatio = 0.55f,
            stiffness = 400f,
        ),
    )
}
