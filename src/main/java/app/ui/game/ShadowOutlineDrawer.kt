/*
 * Draws the shape's outline in a solid color, shifted down by offset. As a Function1 it can be
 * passed wherever a DrawScope lambda is expected.
 */
package app.ui.game

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.unit.Dp

class ShadowOutlineDrawer(
    private val shape: Shape,
    private val offset: Dp,
    private val color: Color
) : Function1<DrawScope, Unit> {
    override fun invoke(drawScope: DrawScope) {
        val outline = shape.createOutline(drawScope.size, drawScope.layoutDirection, drawScope)
        val offsetPx = with(drawScope) { offset.toPx() }
        drawScope.drawContext.transform.translate(0F, offsetPx)
        drawScope.drawOutline(outline, color)
        // Undoing the translation restores the canvas, so later drawing in the same scope is not
        // shifted.
        drawScope.drawContext.transform.translate(-0F, -offsetPx)
    }
}
