/*
 * Jumps scale to 1.8, then eases it back to 1 over 350 ms; does nothing when reduceMotion is set.
 */
package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun PulseAnimation(reduceMotion: Boolean, scale: Animatable<Float, AnimationVector1D>) {
    if (reduceMotion) return
    scale.snapTo(1.8f)
    scale.animateTo(1f, tween(350))
}
