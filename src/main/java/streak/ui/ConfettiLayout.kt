/*
 * Draws a layered flame emblem on the current canvas: an optional soft radial glow, then four
 * flamePath shapes from largest to smallest, so each smaller one paints over the one before. The
 * sway values alternate in sign, so neighbouring layers lean opposite ways.
 */
package streak.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.translate
import app.quest.flamePath
import app.ui.theme.AppColors

/**
 * colors needs at least four entries, and index i colours layer i.
 */
internal fun DrawScope.drawFlames(glowing: Boolean, sway: Float, innerSway: Float, colors: List<Color>) {
    val w = size.width
    val h = size.height
    if (glowing) {
        // Radial glow centred low behind the flames.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(AppColors.glow.copy(alpha = 0.35f), AppColors.glowEdge),
                center = Offset(w / 2f, h * 0.7f),
                radius = w * 0.6f,
            ),
            radius = w * 0.6f,
            center = Offset(w / 2f, h * 0.7f),
        )
    }
    // Four stacked flames of shrinking size, each centred and bottom-aligned.
    listOf(1f to sway, 0.78f to innerSway, 0.56f to -sway, 0.34f to -innerSway)
        .forEachIndexed { i, (scale, offset) ->
            val fw = w * 0.8f * scale
            val fh = h * scale
            // On a 100×100 canvas the second layer is 62.4 wide and 78 high, so it is shifted 18.8
            // right and 22 down.
            translate((w - fw) / 2f, h - fh) {
                drawPath(flamePath(Size(fw, fh), offset), colors[i])
            }
        }
}
