/*
 * Draws an expanding gold burst for a progress value between 0 and 1: 12 rays and a ring grow from
 * an inner radius toward the half-size edge and fade out as progress rises.
 */
package matchsearch

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

internal class SpinnerDrawLambda(private val progress: State<Float>?, private val radius: Dp) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        val p = progress?.value ?: return
        // At exactly 0 or 1, or outside that range, nothing is drawn, so the burst vanishes at
        // both ends.
        if (p <= 0f || p >= 1f) return
        val c = Offset(drawScope.size.width / 2f, drawScope.size.height / 2f)
        val inner = drawScope.run { radius.toPx() } * 0.45f
        // With a minDimension of 200 px, inner of 18 px and p of 0.5, outer = (100 - 18) * 0.5 +
        // 18 = 59 px.
        val outer = (drawScope.size.minDimension / 2f - inner) * p + inner
        val alpha = (1f - p).coerceIn(0f, 1f)
        for (i in 0 until 12) {
          // The rays are 30 degrees apart and shifted by 15, so i = 0 points at 15 degrees and no
          // ray lies on an axis.
          val a = (i * 30f + 15f) / 180f * PI.toFloat()
          val start = Offset(c.x + cos(a) * inner, c.y + sin(a) * inner)
          val end = Offset(c.x + cos(a) * outer, c.y + sin(a) * outer)
          drawScope.drawLine(color = AppColors.gold.copy(alpha = alpha), start = start, end = end, strokeWidth = drawScope.run { 4.dp.toPx() }, cap = StrokeCap.Round)
        }
        drawScope.drawCircle(color = AppColors.gold.copy(alpha = 0.6f * alpha), radius = outer, center = c, style = Stroke(width = drawScope.run { 2.dp.toPx() }))
    }
}
