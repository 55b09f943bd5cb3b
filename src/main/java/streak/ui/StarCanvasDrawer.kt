/*
 * A drawing routine with no state that can be passed straight in as a canvas draw callback. It
 * traces ten vertices, alternating between tips and notches, into one closed path. It then strokes
 * that path in the highlight colour with round joins, 2dp wide.
 */
package streak.ui

import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

// Draws the outline of a five-pointed star centred in the canvas
internal object StarCanvasDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val cx = scope.size.width / 2f
        val cy = scope.size.height / 2f
        // The outer radius is 48% of the shorter side, so the tips stay just inside the canvas.
        // The inner radius is half of the outer one.
        val outer = scope.size.minDimension * 0.48f
        val inner = outer * 0.5f
        val path = Path()
        for (i in 0 until 10) {
            val r = if (i % 2 == 0) outer else inner
            // Vertices step 36 degrees from -90, which points straight up because screen y grows
            // downward. Even indices are tips and odd ones are notches; for example, i=1 sits at
            // -54 degrees on the inner radius.
            val a = Math.toRadians(-90.0 + i * 36.0)
            val x = cx + (r * kotlin.math.cos(a)).toFloat()
            val y = cy + (r * kotlin.math.sin(a)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        scope.drawPath(path, AppColors.highlightScore, style = Stroke(width = with(scope) { 2.dp.toPx() }, join = StrokeJoin.Round))
    }
}
