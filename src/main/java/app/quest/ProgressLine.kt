/*
 * Draws a horizontal track across the middle of the scope and overlays an accent fill that grows
 * with the number of completed nodes. strokeWidth sets both the end insets and each node's
 * horizontal step, while the line thickness is fixed at 8 dp.
 */
package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

class ProgressLine(private val strokeWidth: Dp, private val progress: StarterQuestState2) :
    Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val cy = scope.size.height / 2
        val stroke = with(scope) { 8.dp.toPx() }
        val half = with(scope) { strokeWidth.toPx() } / 2
        val endX = scope.size.width - half

        scope.drawLine(
            color = AppColors.track,
            start = Offset(half, cy),
            end = Offset(endX, cy),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )

        // Nothing but the track is drawn when no nodes are completed. Otherwise, with strokeWidth
        // 40 px and 3 of 5 nodes done, the fill ends at 2.5 × 40 + 20 = 120 px.
        if (progress.countCompletedNodes() <= 0) return
        // Unless finished, the fill stops halfway into the current node's slot.
        val fillEnd =
            if (!progress.serverComplete && progress.countCompletedNodes() < progress.nodes.size) {
                (progress.countCompletedNodes() - 0.5f).coerceAtLeast(0f) * with(scope) { strokeWidth.toPx() } + half
            } else {
                // Reached when serverComplete is true or every node counts as complete, so the
                // fill spans the whole track.
                endX
            }
        scope.drawLine(
            color = AppColors.accent,
            start = Offset(half, cy),
            end = Offset(fillEnd, cy),
            strokeWidth = stroke,
            cap = StrokeCap.Round
        )
    }
}
