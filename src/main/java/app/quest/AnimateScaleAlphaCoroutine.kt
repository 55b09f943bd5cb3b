/*
 * Runs the fade and a bouncy scale-up to 1 at the same time, and returns only after both have
 * finished.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun animateScaleAlpha(
    scale: Animatable<Float, AnimationVector1D>,
    alpha: Animatable<Float, AnimationVector1D>
) = coroutineScope {
    // The fade runs in a child coroutine so that it overlaps the spring, and coroutineScope waits
    // for that child before it returns.
    launch { animateAlpha(alpha) }
    // A damping ratio below 1 lets the scale overshoot 1 and then settle.
    scale.animateTo(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = 0.45f,
            stiffness = 200f
        )
    )
}
