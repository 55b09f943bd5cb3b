/*
 * Applies one animated value, fixed at construction, to either a graphics layer or a draw pass,
 * and type picks which. Types 0, 1, 3 and any unmatched value cast the argument to
 * GraphicsLayerScope and set alpha, rotation or a bottom-anchored vertical scale. Types 2, 4 and 5
 * cast it to DrawScope and paint a glow that spills past the bounds. Handing in the wrong scope
 * for the type throws ClassCastException at the cast.
 */
package app.friends

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

/**
 * `graphicsLayer { ... }` and `drawBehind { ... }` blocks driven by a single [alpha] value.
 * [type] selects which block runs.
 */
internal class DrawEffectLambda(
    private val alpha: Float,
    private val type: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val layer = p1 as GraphicsLayerScope
                layer.alpha = alpha
            }
            1 -> {
                val layer = p1 as GraphicsLayerScope
                layer.alpha = alpha
            }
            // The glow is drawn only while alpha is above zero, and it extends 6dp past every
            // edge. For example, at density 2 a 100x50 px box gets a rect at (-12,-12) sized
            // 124x74 with corner radius 48+12 = 60 px, and alpha 0.5 gives a glow alpha of 0.3.
            2 -> {
                val drawScope = p1 as DrawScope
                if (alpha > 0f) {
                    val extra = with(drawScope) { 6.dp.toPx() }
                    drawScope.drawRoundRect(
                        color = AppColors.glow.copy(alpha = 0.6f * alpha),
                        topLeft = Offset(-extra, -extra),
                        size = Size(
                            drawScope.size.width + 2 * extra,
                            drawScope.size.height + 2 * extra,
                        ),
                        cornerRadius = CornerRadius(with(drawScope) { 24.dp.toPx() } + extra),
                    )
                }
            }
            // The tilt grows linearly: alpha 1 gives 4 degrees and alpha 0.25 gives 1 degree.
            3 -> {
                val layer = p1 as GraphicsLayerScope
                layer.rotationZ = alpha * 4f
            }
            // Draws exactly the same glow as type 2.
            4 -> {
                val drawScope = p1 as DrawScope
                if (alpha > 0f) {
                    val extra = with(drawScope) { 6.dp.toPx() }
                    drawScope.drawRoundRect(
                        color = AppColors.glow.copy(alpha = 0.6f * alpha),
                        topLeft = Offset(-extra, -extra),
                        size = Size(
                            drawScope.size.width + 2 * extra,
                            drawScope.size.height + 2 * extra,
                        ),
                        cornerRadius = CornerRadius(with(drawScope) { 24.dp.toPx() } + extra),
                    )
                }
            }
            // A dimmer glow than type 2, with alpha times 0.55 and a 22dp corner radius that has
            // no outset added.
            5 -> {
                val drawScope = p1 as DrawScope
                if (alpha > 0f) {
                    // fixed offset in pixels, not dp
                    val extra = 6f
                    drawScope.drawRoundRect(
                        color = AppColors.glow.copy(alpha = alpha * 0.55f),
                        topLeft = Offset(-extra, -extra),
                        size = Size(
                            drawScope.size.width + 2 * extra,
                            drawScope.size.height + 2 * extra,
                        ),
                        cornerRadius = CornerRadius(with(drawScope) { 22.dp.toPx() }),
                    )
                }
            }
            else -> {
                // Scales height around the bottom-centre pivot, so alpha 0 collapses to the bottom
                // edge and alpha 1 is full height.
                val layer = p1 as GraphicsLayerScope
                layer.transformOrigin = TransformOrigin(0.5f, 1f)
                layer.scaleY = alpha
            }
        }
    }
}
