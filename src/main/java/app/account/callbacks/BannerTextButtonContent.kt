/*
 * Renders a banner's action text in the given color with the theme's labelMedium style, packaged
 * as a reusable composable row-content lambda that can be passed wherever a RowScope slot is
 * expected.
 */
package app.account.callbacks

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class BannerTextButtonContent(val bannerData: BannerData, val textColor: Color) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(text = bannerData.actionText, color = textColor, style = MaterialTheme.typography.labelMedium)
    }
}
