/*
 * Records an item id, then animates its Animatable to 1 after an index-based stagger, unless it
 * has already reached 1.
 */
package app.friends

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay

internal suspend fun PulseAnimationCoroutine(targets: MutableSet<String>, id: String, target: Animatable<Float, AnimationVector1D>, index: Int) {
    targets += id
    if (!(target.value < 1f)) {
        return
    }
    // staggered start, capped after the first few items
    val rank = index.coerceIn(0, 6)
    // Index 3 waits 135 ms; index 10 is capped at 6 and waits 270 ms.
    delay(rank * 45L)
    target.animateTo(1f, tween(360, easing = FastOutSlowInEasing))
}
