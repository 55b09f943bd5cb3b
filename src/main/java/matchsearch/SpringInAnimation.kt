/*
 * Springs an animatable to one with low damping and high stiffness, so it overshoots briefly
 * before settling.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun Animatable<Float, AnimationVector1D>.springInAnimation() {
    animateTo(
        1f,
        spring(
            dampingRatio = 0.4f,
            stiffness = 1500f,
        ),
    )
}
