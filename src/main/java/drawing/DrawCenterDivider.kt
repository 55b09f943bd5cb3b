package drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope

/** A vertical rule at [x] from [top] to [bottom], with round caps. */
fun DrawScope.drawCenterDivider(x: Float, top: Float, bottom: Float, color: Color) {
    drawLine(color, Offset(x, top), Offset(x, bottom), strokeWidth = size.width / 8f, cap = StrokeCap.Round)
}
