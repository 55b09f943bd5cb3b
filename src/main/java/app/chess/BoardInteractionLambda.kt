/*
 * Serves as two Compose callbacks, picked by kind. One is a tap handler that turns a pointer
 * offset into a board index for onSquareTap. The other is a graphics-layer block that scales
 * content from its bottom center using two State values.
 */
package app.chess

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The constructor picks the id: 0 maps taps to squares, 1 scales a graphics layer (id 2, a
 * navigation effect, waits in BoardInteractionNav.kt).
 */
class BoardInteractionLambda private constructor(
    private val kind: Int,
    private val enabled: Boolean,
    private val target: Any?,
    private val holder: Any?
) : (Any?) -> Any? {
    constructor(scope: PointerInputScope, onSquareTap: ClickHandler, enabled: Boolean) : this(0, enabled, scope, onSquareTap)
    constructor(enabled: Boolean, state: State<Any?>, state1: State<Any?>) : this(1, enabled, state, state1)

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val offset = p1 as Offset
            val scope = target as PointerInputScope
            val sq = scope.size.width / 8f
            // Clamping keeps an edge tap at x == width (which gives 8) on column 7. With width
            // 800, a tap at (250, 30) gives file 2 and rank 0, so square 5 when enabled and 58
            // otherwise, matching the draw mapping.
            val file = (offset.x / sq).toInt().coerceIn(0, 7)
            val rank = (offset.y / sq).toInt().coerceIn(0, 7)
            val onSquareTap = holder as ClickHandler
            val square = if (enabled) {
                7 - file + rank * 8
            } else {
                (7 - rank) * 8 + file
            }
            onSquareTap(square)
            Unit
        }
        else -> {
            val gl = p1 as GraphicsLayerScope
            gl.transformOrigin = TransformOrigin(0.5f, 1f)
            // Both States must hold Numbers. The first one scales only the height, and only when
            // enabled is set.
            val sx = if (enabled) ((target as State<*>).value as Number).toFloat() else 1f
            gl.scaleY = ((holder as State<*>).value as Number).toFloat() * sx
            gl.scaleX = (holder.value as Number).toFloat()
            Unit
        }
    }

}
