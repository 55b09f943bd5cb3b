/*
 * Builds a graphicsLayer block that slides and tilts one item by its animatable's current value,
 * with mirrored flipping both directions.
 */
package matchsearch

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * For example, value 0.5, distance 200 and mirrored give translationX -100 and rotationZ -7
 * degrees.
 */
internal fun slideRotateLayerBlock(
    animatables: List<Animatable<Float, AnimationVector1D>>,
    index: Int,
    distance: Float,
    mirrored: Boolean,
): GraphicsLayerScope.() -> Unit = {
    val value = animatables[index].value
    val sign = if (mirrored) -1f else 1f
    translationX = value * distance * sign
    rotationZ = value * 14f * sign
}
