/*
 * Sets graphics-layer properties from two inputs: mode 0 scales both axes by bounce's current
 * value and uses local, clamped to 0..1, as alpha; any other mode rotates by local degrees and
 * takes alpha from bounce.
 */
package app.quest

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

// Apply scale or rotation together with a fade to a graphics layer.
internal class GraphicsLayerLambda(
    private val mode: Int,
    private val local: Float,
    private val bounce: Animatable<Float, AnimationVector1D>,
) : kotlin.jvm.functions.Function1<androidx.compose.ui.graphics.GraphicsLayerScope, Unit> {
    override fun invoke(scope: androidx.compose.ui.graphics.GraphicsLayerScope) {
        when (mode) { 0 -> {
                scope.scaleX = bounce.value
                scope.scaleY = bounce.value
                scope.alpha = local.coerceIn(0f, 1f)
            } else -> {
                scope.rotationZ = local
                scope.alpha = bounce.value
            }
        }
    }
}
