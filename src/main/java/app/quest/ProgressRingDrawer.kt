/*
 * Draws a full track circle and, over it, a progress arc whose sweep comes from a State<Float>,
 * with both fitted inside the draw area.
 */
package app.quest

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

/** Track ring + progress arc, both stroke- and size-aware. */
internal class ProgressRingDrawer(private val progress: State<Float>) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope): Unit = with(scope) {
        // Inset by half the stroke width so the stroke stays within the canvas bounds.
        val stroke = 4.dp.toPx()
        val inset = stroke / 2f
        // For example, a 4 dp stroke at density 2 is 8 px, so on a 100×100 canvas both arcs get a
        // 92×92 box at (4,4), and the stroke edges land exactly on 0 and 100.
        val sz = Size(size.width - stroke, size.height - stroke)
        drawArc(
            color = AppColors.ringTrack,
            startAngle = 0f, sweepAngle = 360f, useCenter = false,
            topLeft = Offset(inset, inset), size = sz,
            style = Stroke(width = stroke),
        )
        // Reading progress.value during drawing means a change to the state triggers a redraw. A
        // value of zero or below draws only the track.
        if (progress.value > 0f) {
            // -90° is 12 o'clock and the sweep runs clockwise, so progress 0.25 gives a 90° arc
            // that ends at 3 o'clock.
            drawArc(
                color = AppColors.ringProgress,
                startAngle = -90f, sweepAngle = 360f * progress.value, useCenter = false,
                topLeft = Offset(inset, inset), size = sz,
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )
        }
    }
}
