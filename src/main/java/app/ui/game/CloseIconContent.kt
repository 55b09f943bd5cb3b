/*
 * Composable content that draws the rounded close icon at the theme's icon size, passing the
 * stored label positionally as the icon's content description for accessibility services.
 */
package app.ui.game

import app.ui.theme.Dimens
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class CloseIconContent(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Rounded.Close,
            label,
            Modifier.size(Dimens.iconSize),
        )
    }
}
