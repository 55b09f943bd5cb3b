/*
 * Draws a ring with a rounded stroke 4 density units wide, starting at twelve o'clock and running
 * clockwise.
 */
package app.tictactoe

import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.ui.theme.AppColors

/** A progress ring whose sweep follows [progress], switching color below 30%. */
internal class ProgressArcDrawer(private val progress: Float) : (DrawScope) -> Unit {
  override fun invoke(scope: DrawScope) {
    // The sweep is 360 × progress, so 0.5 fills half the ring; below 0.3 the warning color is
    // used.
    scope.drawArc(
        color = if (progress < 0.3f) AppColors.warning else AppColors.accent,
        startAngle = -90f,
        sweepAngle = 360f * progress,
        useCenter = false,
        style = Stroke(scope.density * 4, cap = StrokeCap.Round),
    )
  }
}
