/*
 * Suspends while fade animates linearly to 1 over 2500 ms, then calls onFinish; if the coroutine
 * is cancelled during animateTo, onFinish is not reached.
 */
package app.ui.game

import app.account.screen.Action
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun FadeInCoroutine(
    fade: Animatable<Float, AnimationVector1D>,
    onFinish: Action,
) {
    val normal = 2500

    fade.animateTo(1f, tween(normal, easing = LinearEasing))
    onFinish()
}
