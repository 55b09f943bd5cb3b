/*
 * Runs the entrance sequence. Items spring out to zero in index order, and after 260 ms the
 * callback fires while the card, button and title animations start together. The function returns
 * once the title animation ends and all item jobs have joined.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.staggeredEntranceAnimation(
    skipAnimation: Boolean,
    items: List<Animatable<Float, AnimationVector1D>>,
    onFinished: () -> Unit,
    titleAlpha: Animatable<Float, AnimationVector1D>,
    cardAlpha: Animatable<Float, AnimationVector1D>,
    buttonAlpha: Animatable<Float, AnimationVector1D>,
) {
    // When skipping, neither onFinished nor any animation runs.
    if (skipAnimation) return

    val jobs = items.mapIndexed { index, anim ->
        launch { anim.delayedSpringOut(index) }
    }
    delay(260L)
    onFinished()
    launch { cardAlpha.fadeInAnimation() }
    launch { buttonAlpha.springInAnimation() }
    titleAlpha.animateTo(1f, tween(650, easing = FastOutSlowInEasing))
    // Joining holds the caller until the last staggered item settles, which is index times 70 ms
    // plus its spring.
    jobs.forEach { it.join() }
}
