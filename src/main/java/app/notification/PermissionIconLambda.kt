/*
 * Draws a bell icon centred in a tinted circular container, and is called by invoking the object
 * itself through its invoke operator. Because the object is private, only code in this file can
 * call it.
 */
package app.notification

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.Dimens

/**
 * Bell glyph inside a tinted circle background.
 */
private object PermissionIconLambda {
    @Composable
    operator fun invoke() {
        // Clip comes before background, so the fill is cut to the circle; the size is set first
        // from Dimens.iconContainer.
        Box(
            modifier = Modifier
                .size(Dimens.iconContainer)
                .clip(CircleShape)
                .background(AppColors.iconBackground),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description makes accessibility services skip the glyph as
            // decoration.
            Icon(
                imageVector = Icons.Rounded.NotificationsActive,
                contentDescription = null,
                modifier = Modifier.size(Dimens.iconSize),
                tint = AppColors.iconTint,
            )
        }
    }
}
