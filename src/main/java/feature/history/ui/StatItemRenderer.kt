/*
 * Packs an InfoPill call, with its label, icon, container colour and content colour, into a
 * composable lambda object that can be handed over as slot content.
 */
package feature.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private class StatItemRenderer(
    private val label: String,
    private val icon: ImageVector,
    private val containerColor: Color,
    private val contentColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        InfoPill(
            text = label,
            icon = icon,
            containerColor = containerColor,
            contentColor = contentColor,
        )
    }
}
