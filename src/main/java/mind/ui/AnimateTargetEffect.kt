/*
 * Waits 600 ms, then tweens the shared progress value to the target over 900 ms; target must be
 * non-null when invoked.
 */
package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

class AnimateTargetEffect(
    private val progress: Animatable<Float, *>,
    private val target: Int?,
) {
    suspend operator fun invoke() {
        delay(600)
        progress.animateTo(target!!.toFloat(), tween(900))
    }
}
