/*
 * Draws a pointed icon outline scaled to the canvas, then an asterisk of three crossing lines with
 * a centre dot. The filled flag picks a vertical gradient body and the filled line colour;
 * otherwise the body uses the outline colour with a stroked edge and the plain line colour.
 */
package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import app.ui.theme.AppColors
import kotlin.math.cos
import kotlin.math.sin

// Draw the outlined or filled icon with a three-line star mark in its center.
internal class DropIconDrawLambda(private val filled: Boolean) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val width = scope.size.width
        val height = scope.size.height

        // Starts at top centre, runs to the right shoulder (94% width, 16% height), curves down to
        // the bottom centre point and mirrors back to the left shoulder.
        val dropPath = Path().apply {
            moveTo(width * 0.5f, 0f)
            lineTo(width * 0.94f, height * 0.16f)
            cubicTo(width * 0.94f, height * 0.58f, width * 0.78f, height * 0.84f, width * 0.5f, height)
            cubicTo(width * 0.22f, height * 0.84f, width * 0.06f, height * 0.58f, width * 0.06f, height * 0.16f)
            close()
        }

        if (filled) {
            val fillBrush = Brush.verticalGradient(listOf(AppColors.gradientColor.copy(alpha = 0.75f), AppColors.gradientColor))
            scope.drawPath(dropPath, brush = fillBrush)
        } else {
            scope.drawPath(dropPath, color = AppColors.outlineColor)
            // Stroke width is 6% of the width, so the edge thickens as the icon grows.
            scope.drawPath(dropPath, color = AppColors.strokeColor, style = Stroke(width = width * 0.06f))
        }

        // Centre sits slightly above the middle, at 47% of the height, where the body is wider.
        val center = Offset(width * 0.5f, height * 0.47f)
        val starRadius = width * 0.24f
        val starAlpha = if (filled) AppColors.filledLineColor else AppColors.lineColor
        val startAngle = 90.0
        // Lines at 90°, 150° and 210° each pass through the centre, giving six spokes; idx 0 is
        // vertical, reaching 0.24 * width above and below the centre.
        repeat(3) { idx ->
            val ang = Math.toRadians(startAngle + idx * 60.0)
            val dx = (starRadius * cos(ang)).toFloat()
            val dy = (starRadius * sin(ang)).toFloat()
            scope.drawLine(
                starAlpha,
                Offset(center.x - dx, center.y - dy),
                Offset(center.x + dx, center.y + dy),
                strokeWidth = width * 0.07f,
                cap = StrokeCap.Round
            )
        }
        // A dot of radius 6% of the width covers the point where the three lines cross.
        scope.drawCircle(starAlpha, width * 0.06f, center)
    }
}
