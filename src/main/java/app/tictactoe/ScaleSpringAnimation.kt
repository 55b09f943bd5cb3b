package app.tictactoe

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring

// Brings the scale to 1 either instantly or with a bouncy spring.
suspend fun ScaleSpringAnimation(instant: Boolean, animatable: Animatable<Float, *>) {
    if (instant) {
        animatable.snapTo(1.0f)
    } else {
        // A damping ratio below 1 lets the scale overshoot 1 before settling.
        animatable.animateTo(1.0f, spring(dampingRatio = 0.5f, stiffness = 400.0f))
    }
}
