package app.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntSize

/**
 * Graphics layer block that pops the content in, lets it rise with the animation progress and
 * fades it out at the end, keeping it inside the container.
 */
class BounceLayerBlock(
    val animatable: Animatable<Float, AnimationVector1D>,
    val anchorX: Float,
    val containerSize: IntSize,
    val anchorY: Float,
    val rise: Float,
    val contentSize: MutableState<IntSize>,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(scope: GraphicsLayerScope) {
        val progress = animatable.value
        // Grows from 0.3 to 1.15, then settles back to 1.0
        val scale = if (progress < 0.1f) {
            // At progress 0.05, scale is 0.05 / 0.1 * 0.85 + 0.3 = 0.725.
            progress / 0.1f * (1.15f - 0.3f) + 0.3f
        } else if (progress < 0.18f) {
            1.15f - (progress - 0.1f) / 0.08f * 0.15f
        } else {
            1f
        }
        scope.scaleX = scale
        scope.scaleY = scale
        // Fades over the last quarter: at progress 0.875, alpha is 0.5.
        scope.alpha = if (progress > 0.75f) (1f - (progress - 0.75f) / 0.25f).coerceIn(0f, 1f) else 1f
        val halfWidth = contentSize.value.width / 2f
        // Keeps content inside the container; if content is wider, the upper bound is 0 and it
        // pins left.
        scope.translationX = (anchorX - halfWidth).coerceIn(
            0f,
            (containerSize.width - contentSize.value.width).toFloat().coerceAtLeast(0f),
        )
        val height = contentSize.value.height.toFloat()
        // Content sits above anchorY and rises by rise * progress, never above the top.
        scope.translationY = (anchorY - height - rise * progress).coerceAtLeast(0f)
        // Bottom-centre origin keeps the bottom edge fixed while scaling.
        scope.transformOrigin = TransformOrigin(0.5f, 1f)
    }
}
