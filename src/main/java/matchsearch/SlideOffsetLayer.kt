/*
 * Shifts a graphics layer upward by index times content count times stack height in pixels. For
 * example, index 0.5 with four items and a 100 px height gives -200 px.
 */
package matchsearch

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp

internal class SlideOffsetLayer(private val activeContentIndex: State<Float>, private val displayContent: MutableList<@Composable () -> Unit>, private val blurStackHeight: Dp) : (GraphicsLayerScope) -> Unit {
    override operator fun invoke(scope: GraphicsLayerScope) { scope.translationY = -activeContentIndex.value * displayContent.size * with(scope) { blurStackHeight.toPx() } }
}
