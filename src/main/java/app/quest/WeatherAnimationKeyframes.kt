/*
 * Keyframes for a 3600 ms float cycle: it holds at 1, dips to 0.10 near 3420 ms and is back at 1
 * by 3560 ms.
 */
package app.quest

import androidx.compose.animation.core.KeyframesSpec

internal object WeatherAnimationKeyframes : (KeyframesSpec.KeyframesSpecConfig<Float>) -> Unit {
  override fun invoke(keyframes: KeyframesSpec.KeyframesSpecConfig<Float>): Unit = with(keyframes) {
    durationMillis = 3600
    1f at 0
    1f at 3300
    0.10f at 3420
    1f at 3560
  }
}
