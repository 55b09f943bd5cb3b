/*
 * Plays the scale-and-fade entrance only when win is false; on a win it returns at once and leaves
 * both animatables at their current values.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun animateIfNeeded(
    win: Boolean,
    scale: Animatable<Float, AnimationVector1D>,
    alpha: Animatable<Float, AnimationVector1D>
) {
    if (!win) {
        animateScaleAlpha(scale, alpha)
    }
}
