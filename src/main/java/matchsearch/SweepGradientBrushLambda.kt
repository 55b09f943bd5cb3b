/*
 * Gives a draw-cache callback that paints a circle filled with a sweep gradient. The circle is
 * rotated by the angle state, or held at 300 degrees under reduced motion. The brush and radius
 * are worked out once per cache pass, from the smaller side. Only the rotation reads state inside
 * the draw block, so a change in angle redraws without building a new brush.
 */
package matchsearch

import androidx.compose.runtime.State
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import app.ui.theme.AppColors

class SweepGradientBrushLambda(
    private val baseColor: Color,
    private val reduceMotion: Boolean,
    private val angle: State<Float>
) : (CacheDrawScope) -> DrawResult {
    override fun invoke(scope: CacheDrawScope): DrawResult {
        val side = scope.size.minDimension
        val radius = side / 2f
        scope.run {
            val sweep = Brush.sweepGradient(
                0f to AppColors.sweepBaseColor,
                0.82f to AppColors.sweepBaseColor,
                1f to baseColor.copy(alpha = 0.45f),
                center = Offset(scope.size.width / 2f, scope.size.height / 2f),
            )
            return onDrawBehind {
                // A zero-sized layout gives radius 0, so nothing is drawn.
                if (radius > 0f) {
                    // With reduced motion, the rotation stays fixed at 300 degrees. Otherwise it
                    // follows angle.
                    val rotDeg = if (reduceMotion) 300f else angle.value
                    withTransform({ rotate(rotDeg, center) }) {
                        drawCircle(brush = sweep, radius = radius)
                    }
                }
            }
        }
    }
}
