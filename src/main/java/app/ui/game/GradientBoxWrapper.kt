/*
 * Captures every argument of Pressable3D so the pressable box can be drawn later by invoking this
 * object inside a composition.
 */
package app.ui.game

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

class GradientBoxWrapper(
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val brush: Brush,
    private val tint: Color,
    private val shape: Shape,
    private val borderWidth: Dp,
    private val borderColor: Color?,
    private val enabled: Boolean,
    private val label: String?,
    private val content: @Composable BoxScope.() -> Unit
) {

    @Composable
    operator fun invoke() {
        // The arguments are passed by position, so they must stay in Pressable3D's parameter
        // order. Swapping two fields of the same type would still compile but would pass each
        // value to the wrong parameter.
        Pressable3D(
            onClick,
            modifier,
            brush,
            tint,
            shape,
            borderWidth,
            borderColor,
            enabled,
            label,
            content,
        )
    }
}
