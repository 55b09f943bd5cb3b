package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

/** Swings the value back and forth and settles it at 0, unless reduceMotion is set or resultCode is 0. */
suspend fun ShakeAnimationCoroutine(reduceMotion: Boolean, resultCode: Int, shake: Animatable<Float, AnimationVector1D>) {
    if (reduceMotion || resultCode == 0) return
    // The swing shrinks each step. Six 45 ms steps take about 270 ms and end exactly at 0.
    val offsets = listOf(18f, -16f, 12f, -8f, 4f, 0f)
    for (x in offsets) shake.animateTo(targetValue = x, animationSpec = tween(durationMillis = 45))
}
