package app.ui.game

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * `graphicsLayer` block that reads [state] while the layer is drawn.
 *
 * [mode] selects which properties to set:
 * [GRAPHICS_MODE_ALPHA] sets `alpha` only; any other mode sets both
 * `scaleX` and `scaleY`.
 */
class GraphicsLayerLambda(
    private val mode: Int,
    private val state: State<Number>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(scope: GraphicsLayerScope) {
        when (mode) {
            // The Number is converted with toFloat, so both Int and Double states work.
            GRAPHICS_MODE_ALPHA -> scope.alpha = state.value.toFloat()
            else -> {
                // Both axes take the same value, which keeps scaling uniform: 0.5 halves the width
                // and the height.
                scope.scaleX = state.value.toFloat()
                scope.scaleY = state.value.toFloat()
            }
        }
    }

    companion object {
        /** Mode flag: set `alpha` from the state value. */
        const val GRAPHICS_MODE_ALPHA: Int = 0
    }
}
