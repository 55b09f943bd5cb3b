/*
 * Paints a filled circle, then a dashed ring over it, for use as a Canvas draw block.
 */
package streak.ui

import app.ui.theme.AppColors
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/** Canvas drawing: a filled circle with a dashed outline. */
object DashedRingDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.drawCircle(AppColors.surface)
        // Drawn after the fill so the ring sits on top; the dash and gap lengths are raw pixels,
        // while the stroke width is converted from dp.
        scope.drawCircle(
            AppColors.outline,
            style = Stroke(
                width = with(scope) { 2.dp.toPx() },
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f))
            )
        )
    }
}
