/*
 * Fades the content to full opacity only once a match is found: over 600 ms, or at once when
 * reduced motion is set.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateInRoutine(
    state: MatchSearchState,
    contentAlpha: Animatable<Float, AnimationVector1D>,
    reducedMotion: Boolean
) {
    if (state.matchFound) {
        contentAlpha.animateTo(1f, tween(if (reducedMotion) 0 else 600))
    }
}
