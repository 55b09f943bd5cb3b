/*
 * Draws each confetti piece as a rotated, fading rectangle whose position comes from the shared
 * progress plus the piece's own start delay, speed, angle and spin; pieces whose delay has not
 * elapsed are skipped.
 */
package app.quest

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

// Draw confetti particles on a Canvas overlay.
internal class ConfettiDrawLambda(
    private val density: androidx.compose.ui.unit.Density,
    private val particles: List<ConfettiPiece>,
    private val progress: Float,
    private val origin: Offset,
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val gravityPx = with(density) { 260.dp.toPx() }
        val spreadY = with(density) { 900.dp.toPx() }
        for (s in particles) {
            // Rescales overall progress into this piece's own 0..1 time after its delay, e.g.
            // start 0.2 and progress 0.6 give 0.4 / 0.8 = 0.5.
            val local = ((progress - s.start) / (1f - s.start)).coerceIn(0f, 1f)
            if (local <= 0f) continue

            val t = local * 1.4f
            val x = origin.x + s.speed * cos(s.angle).toFloat() * gravityPx * t
            // The last term adds a constant downward pull, spreadY * 0.25 * t², which bends the
            // straight launch line into a falling arc.
            val y = origin.y + s.speed * sin(s.angle).toFloat() * gravityPx * t + spreadY * 0.5f * t * t * 0.5f
            // Fades over the final 30% of the piece's time: local 0.85 gives alpha 0.5.
            val alpha = if (local > 0.7f) 1f - ((local - 0.7f) / 0.3f) else 1f
            val spin = s.spin * local

            scope.withTransform({
                rotate(degrees = spin, pivot = Offset(x, y))
            }) {
                drawRect(
                    color = s.color.copy(alpha = alpha.coerceIn(0f, 1f)),
                    topLeft = Offset(x - s.widthDp * density / 2f, y - s.heightDp * density / 2f),
                    size = Size(s.widthDp * density, s.heightDp * density)
                )
            }
        }
    }
}
