/*
 * Reads the animated size and alpha states at draw time and passes them to drawFlame; when not
 * frozen, size is cut to 30% and alpha is fixed at 1.
 */
package app.quest

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.drawscope.DrawScope

// Delegate actual drawing to drawFlame so this lambda just selects params.
internal class StateCanvasLambda(
    private val frozen: Boolean,
    private val phase1: Boolean,
    private val animatedSize: State<Float>,
    private val animatedAlpha: State<Float>
) : Function1<DrawScope, Unit> {
    override fun invoke(scope: DrawScope) {
        val size = if (frozen) animatedSize.value else animatedSize.value * 0.3f
        val alpha = if (frozen) animatedAlpha.value else 1f
        drawFlame(scope, frozen, size, alpha, phase1)
    }
}
