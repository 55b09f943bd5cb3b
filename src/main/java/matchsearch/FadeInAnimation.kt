/*
 * Restarts an animatable from zero and moves it linearly to one over 360 ms, as a fade-in.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun Animatable<Float, AnimationVector1D>.fadeInAnimation() {
    // Snapping first makes each call replay the whole fade, even if the value already sits at one.
    snapTo(0f)
    animateTo(1f, tween(durationMillis = 360, easing = LinearEasing))
}
