/*
 * A singleton composable lambda that draws the rounded Wi-Fi-off material icon at the theme's
 * offline size and tint. Its contentDescription is null, so accessibility services treat the icon
 * as decorative.
 */
package feature.history.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.Dimens

private object WifiOffIconLambda : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = Icons.Rounded.WifiOff,
            contentDescription = null,
            modifier = Modifier.size(Dimens.offlineIconSize),
            tint = AppColors.offlineIconTint,
        )
    }
}
