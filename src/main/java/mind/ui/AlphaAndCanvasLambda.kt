/*
 * One callable that acts as a graphics-layer block or a draw block, chosen by kind. Kind 0 casts
 * its argument to GraphicsLayerScope and sets alpha; any other kind draws a flame on a DrawScope.
 */
package mind.ui

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import app.quest.drawFlame

class AlphaAndCanvasLambda(
    private val base: Boolean,
    private val failed: Boolean,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val graphics = value as GraphicsLayerScope
                // The layer is fully opaque only when neither flag is set; otherwise it is dimmed
                // to a quarter.
                graphics.alpha = if (!base && !failed) 1.0f else 0.25f
            }
            else -> {
                val canvas = value as DrawScope
                canvas.drawFlame(base, 0.0f, 1.0f, failed)
            }
        }
    }
}
