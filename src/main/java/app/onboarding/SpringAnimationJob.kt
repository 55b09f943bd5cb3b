/*
 * Plays a bouncy spring on an Animatable toward 1f, with damping 0.5 and stiffness 200, unless
 * hidden is true.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring

/**
 * Springs the animatable to 1 unless [hidden] is set.
 */
internal class SpringAnimationJob(
    private val hidden: Boolean,
    private val animatable: Animatable<Float, *>,
) {
    internal suspend fun run() {
        if (!hidden) {
            // Suspends until the spring settles or is cancelled.
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = spring(
                    dampingRatio = 0.5f,
                    stiffness = 200f
                )
            )
        }
    }
}
