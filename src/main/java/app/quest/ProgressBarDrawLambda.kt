/*
 * Draws a pill-shaped progress bar. A track covering the full area is drawn first. When progress
 * is positive, a left-to-right gradient fill is drawn over it, followed by a thin translucent
 * highlight near the top of the fill. All the sizes come from the draw area's height and width,
 * and the class is a plain function of DrawScope, so a draw modifier or a Canvas can run it.
 */
package app.quest

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

public class ProgressBarDrawLambda(
    private val trackColor: Color,
    private val color: Color,
    private val fillProgress: Float
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        with(scope) {
            // A corner radius of half the height makes both ends of every bar fully round.
            val radius = CornerRadius(size.height / 2)

            // Background Track
            drawRoundRect(
                color = trackColor,
                size = Size(size.width, size.height),
                cornerRadius = radius
            )

            // Fill Logic
            if (fillProgress > 0f) {
                // The fill is never narrower than the bar's height, so a tiny progress still draws
                // as a full circle instead of a squashed sliver; for example, width 200, height 10
                // and progress 0.02 give 4, which is raised to 10.
                val fillWidth = (size.width * fillProgress).coerceAtLeast(size.height)

                drawRoundRect(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            color.copy(alpha = 0.75f),
                            color
                        )
                    ),
                    size = Size(fillWidth, size.height),
                    cornerRadius = radius
                )

                // Inner Specular Highlight
                val highlightInset = size.height
                // The highlight is 22% of the height thick and starts 18% down from the top.
                val highlightThickness = size.height * 0.22f

                // The highlight starts half a height in and is one height shorter than the fill,
                // leaving a half-height inset at each end. The width is clamped at zero, so a
                // minimum-width fill draws no highlight instead of a negative size.
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.25f),
                    topLeft = Offset(size.height / 2, size.height * 0.18f),
                    size = Size(
                        (fillWidth - highlightInset).coerceAtLeast(0f),
                        highlightThickness
                    ),
                    cornerRadius = CornerRadius(highlightThickness / 2)
                )
            }
        }
    }
}
