/*
 * Draws a muted, rounded Wi-Fi-off icon at the state icon size.
 */
package app.leaderboard

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.AppColors
import app.ui.theme.Dimens

/**
 * The null content description marks the icon as decorative, so accessibility services skip it.
 */
internal val WifiOffIconLambda: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.WifiOff,
        contentDescription = null,
        modifier = Modifier.size(Dimens.stateIconSize),
        tint = AppColors.iconMuted,
    )
}
