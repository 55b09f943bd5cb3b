/*
 * Fades an alpha animatable to full opacity over a 220 ms tween, and suspends until the fade ends
 * or is cancelled.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun animateAlpha(alpha: Animatable<Float, AnimationVector1D>) {
    alpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 220
        )
    )
}
