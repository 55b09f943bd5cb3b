/*
 * Applies one animated progress value to a graphics layer's scale, alpha and translation, with the
 * integer kind choosing the effect. The class implements the same function type that a
 * graphics-layer block takes. Each call to invoke reads progress.value again, so every layer
 * update shows the animation's current value.
 */
package app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp
import kotlin.math.sin

/**
 * Any kind outside 0..12 falls through to the else branch, which only scales.
 */
class GraphicsLayerAnimation(
    val progress: Animatable<Float, AnimationVector1D>,
    val kind: Int             // 要执行的动画类型
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(scope: GraphicsLayerScope) {
        when (kind) {

            // --- 缩放 ---
            0 -> {
                scope.scaleX = progress.value
                scope.scaleY = progress.value
            }

            // --- 上移 20dp + 渐显 ---
            1 -> {
                scope.alpha = progress.value
                // The dp offset is converted with the scope's own density, so it shrinks linearly
                // with progress: 20dp at 0, 10dp at 0.5 and 0 at 1.
                scope.translationY = with(scope) { 20.dp.toPx() } * (1f - progress.value)
            }

            // --- 缩放 0.9→1 + 渐显 ---
            2 -> {
                scope.alpha = progress.value
                // This maps progress 0..1 onto scale 0.9..1, so 0.5 gives 0.95.
                val s = progress.value * 0.1f + 0.9f
                scope.scaleX = s
                scope.scaleY = s
            }

            3 -> {
                scope.scaleX = progress.value
                scope.scaleY = progress.value
            }

            // --- 按密度水平平移 ---
            4 -> {
                val v = progress.value
                // The translation in pixels is density times value, so the value acts as a dp
                // count: a value of 8 at density 2.0 moves the layer 16px.
                scope.translationX = scope.density * v
            }

            5 -> {
                scope.scaleX = progress.value
                scope.scaleY = progress.value
            }

            // --- 缩放 0.6→1 + 渐显 ---
            6 -> {
                scope.alpha = progress.value
                // This maps progress 0..1 onto scale 0.6..1, so 0.5 gives 0.8.
                scope.scaleX = progress.value * 0.4f + 0.6f
                scope.scaleY = progress.value * 0.4f + 0.6f
            }

            // --- 上移 24dp + 渐显 ---
            7 -> {
                scope.alpha = progress.value
                scope.translationY = with(scope) { 24.dp.toPx() } * (1f - progress.value)
            }

            8 -> {
                scope.scaleX = progress.value
                scope.scaleY = progress.value
            }

            // --- 渐显 ---
            9 -> {
                scope.alpha = progress.value
            }

            // --- 缩放，透明度限制在 0.3..1 ---
            10 -> {
                scope.scaleX = progress.value
                scope.scaleY = progress.value
                // At progress up to 1, 2 minus progress is at least 1 and is clamped to fully
                // opaque. Above 1 it fades: 1.5 gives 0.5, and from 1.7 on it stays at 0.3.
                scope.alpha = (2f - progress.value).coerceIn(0.3f, 1f)
            }

            // --- 衰减的水平抖动 ---
            11 -> {
                val t = progress.value
                // At t of 1 or more the offset is forced to 0, so the shake ends exactly at rest.
                val offset = if (t >= 1f) 0f else {
                    // The sine of 7πt crosses zero every 1/7 of progress, which gives 3.5 swings
                    // while the (1 - t) factor shrinks them. At t = 1/14 the sine is 1, damp is
                    // about 0.93 and the offset is about 9.3dp.
                    val damp = (1f - t) * sin(Math.PI.toFloat() * t * 7f)
                    with(scope) { 10.dp.toPx() } * damp
                }
                scope.translationX = offset
            }

            // --- 缩放 + 渐显 ---
            12 -> {
                val v = progress.value
                scope.scaleX = v
                scope.scaleY = v
                // Only alpha is clamped to 0..1, because alpha must stay in that range. Scale
                // keeps the raw value even if progress goes past 1.
                scope.alpha = v.coerceIn(0f, 1f)
            }

            else -> {
                // 默认效果：纯缩放
                scope.scaleX = progress.value
                scope.scaleY = progress.value
            }
        }
    }
}
