/*
 * Composable content that draws any stored vector at the theme's icon size; the label becomes its
 * content description, and a null label leaves the icon without one.
 */
package app.ui.game

import app.ui.theme.Dimens
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

internal class IconContent(
    private val vector: ImageVector,
    private val label: String?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            vector,
            contentDescription = label,
            modifier = Modifier.size(Dimens.iconSize),
        )
    }
}
