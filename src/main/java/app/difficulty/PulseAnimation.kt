/*
 * Fades an alpha Animatable to fully opaque after a delay based on its index, unless skipped or
 * already opaque.
 */
package app.difficulty

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

suspend fun PulseAnimation(
    staggerIndex: Int,
    skipAnimation: Boolean,
    alphaAnimatable: Animatable<Float, AnimationVector1D>
) {
    if (skipAnimation || !(alphaAnimatable.value < 1f)) return
    // For example, index 3 waits 120 ms before its 220 ms fade begins.
    delay(staggerIndex * 40L)
    alphaAnimatable.animateTo(1f, tween(durationMillis = 220))
}
