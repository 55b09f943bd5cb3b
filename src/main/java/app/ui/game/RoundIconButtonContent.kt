/*
 * Repeats a RoundIconButton call using the five arguments stored at construction.
 */
package app.ui.game

import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Calls [RoundIconButton] again with the arguments captured at construction
 * time.
 */
class RoundIconButtonContent(
    private val icon: ImageVector,
    private val contentDescription: String,
    private val content: () -> Unit,
    private val modifier: Modifier,
    private val size: Dp
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments are passed by position in the declared order: icon, description, content,
        // modifier, size.
        RoundIconButton(
            icon, contentDescription, content, modifier, size
        )
    }
}
