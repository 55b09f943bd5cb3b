/*
 * For a non-null key outside low motion, jumps the scale to 1.6 and springs it back to 1.
 * Otherwise the scale is left untouched.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun pulseAnimationEffect(pulseKey: Int?, lowMotion: Boolean, pulseScale: Animatable<Float, AnimationVector1D>) {
    if (pulseKey != null && !lowMotion) {
        pulseScale.snapTo(targetValue = 1.6f)
        pulseScale.animateTo(targetValue = 1f, animationSpec = spring(dampingRatio = 0.45f, stiffness = 400f))
    }
}
