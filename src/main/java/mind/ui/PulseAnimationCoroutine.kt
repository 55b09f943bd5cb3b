package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/** Pops the scale to 1.25 and springs it back to 1, unless reduceMotion is set or requestCode is null. */
suspend fun PulseAnimationCoroutine(reduceMotion: Boolean, requestCode: Any?, scale: Animatable<Float, AnimationVector1D>) {
    if (reduceMotion || requestCode == null) return
    // Jumps straight to 1.25 with no animation, so the spring always starts from the full pop.
    scale.snapTo(1.25f)
    // A damping ratio of 0.5 lets the scale swing past 1 before it settles.
    scale.animateTo(targetValue = 1f, animationSpec = spring(dampingRatio = 0.5f, stiffness = 1500f))
}
