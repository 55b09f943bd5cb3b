/*
 * Springs alpha up to 1 with a bouncy, low-stiffness spring; under reduced motion it returns at
 * once and alpha keeps its current value.
 */
package app.navigation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring

private suspend fun fadeInAnimation(reduceMotion: Boolean, alpha: Animatable<Float, *>) {
    if (!reduceMotion) {
        alpha.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = Spring.DampingRatioMediumBouncy,
                stiffness = Spring.StiffnessLow,
            ),
        )
    }
}
