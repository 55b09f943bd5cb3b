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
 * Identical to WifiOffIconLambda. The null content description makes it decorative for
 * accessibility services.
 */
internal val WifiOffIconLambdaAlt: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Rounded.WifiOff,
        contentDescription = null,
        modifier = Modifier.size(Dimens.stateIconSize),
        tint = AppColors.iconMuted,
    )
}
