/*
 * Draws the icon inside a round pressable button. The vector, description and size are fixed at
 * construction, and each composition emits one themed, tinted Icon.
 */
package app.ui.game

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors

/**
 * Content of [RoundIconButton]'s pressable box. Draws a single `Icon` at
 * half the button size.
 */
class PressableIconContent(
    private val iconSize: Float,
    private val icon: ImageVector,
    private val contentDescription: String
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(scope: BoxScope) {
        // The icon is half of iconSize read as dp, so an iconSize of 48 gives a 24.dp icon.
        Icon(
            icon,
            contentDescription = contentDescription,
            modifier = Modifier.size((iconSize * 0.5f).dp),
            tint = AppColors.roundButtonIcon
        )
    }
}
