package mind.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween

/**
 * รอ 900ms แล้ว animate ค่าไปที่ 1 ด้วย tween 300ms
 */
internal suspend fun AnimateInEffect(animatable: Animatable<Float, *>) {
    // The delay is cancellable, so cancelling the caller within 900ms skips the animation.
    kotlinx.coroutines.delay(900)
    animatable.animateTo(1f, tween(300))
}
