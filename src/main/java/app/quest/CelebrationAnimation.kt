/*
 * Plays an entrance in which scale springs to 1 with damping 0.5 while alpha fades linearly to 1,
 * over 1200 ms when effectActive is true and 1400 ms otherwise.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The spring runs in the caller's scope; only the fade is awaited here.
suspend fun CoroutineScope.CelebrationAnimation(
    scale: Animatable<Float, AnimationVector1D>,
    effectActive: Boolean,
    alpha: Animatable<Float, AnimationVector1D>,
) {
    launch {
        // A damping ratio below 1 lets scale overshoot past 1 before it settles.
        scale.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 1500f))
    }
    alpha.animateTo(1f, tween(if (effectActive) 1200 else 1400, easing = LinearEasing))
}
