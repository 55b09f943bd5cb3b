/*
 * Draws a round badge 1.6 times the theme icon size on the background colour, with an emoji
 * centred in it. The emoji switches on updateAvailable: an up arrow when an update exists,
 * otherwise a party popper.
 */
package app.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Typography

@Composable
internal fun UpdateIconContent(
    updateAvailable: Boolean,
) {
    Box(
        modifier = Modifier
            .size(Dimens.iconSize * 1.6f)
            .clip(CircleShape)
            .background(AppColors.background),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (updateAvailable) "⬆️" else "🎉",
            style = Typography.iconStyle,
        )
    }
}
