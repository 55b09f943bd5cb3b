/*
 * Draws a ring into a DrawScope. A full 360-degree track circle goes down first, then a rounded
 * arc whose sweep follows progress. Both use an 8 dp stroke kept inside the drawing bounds.
 */
package feature.history.ui

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

private class ProgressRingDrawer(private val progress: State<Float>) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val stroke = 8.dp.toPx()
            // A stroke is centred on its path, so the arc box is inset by half the stroke and
            // shrunk by the full stroke. On a 100 px square with a 20 px stroke, the box is 80 px
            // placed at (10, 10).
            val inset = stroke / 2
            val arcSize = Size(
                width = size.width - stroke,
                height = size.height - stroke,
            )

            drawArc(
                color = AppColors.ringTrack,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = Stroke(width = stroke),
            )

            // Starts at the top (-90 degrees) and sweeps clockwise, so progress 0.25 gives a
            // 90-degree quarter ring.
            drawArc(
                color = AppColors.ringProgress,
                startAngle = -90f,
                sweepAngle = progress.value * 360f,
                useCenter = false,
                topLeft = Offset(inset, inset),
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}
