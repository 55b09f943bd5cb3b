/*
 * Renders one request row: an avatar, a name and a subtitle sharing the leftover width, then
 * either a progress spinner or a pair of circular reject and accept buttons. The row holds no
 * state of its own. isLoading alone decides which trailing controls appear, and the accept and
 * reject callbacks are passed straight to the buttons. The caller's modifier is extended rather
 * than replaced, so outer padding or clicks from the caller still apply.
 */
package app.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Row with an avatar, a name and a subtitle, followed either by a loading indicator
 * or by reject and accept buttons.
 */
@Composable
fun RequestActionRow(
    name: String,
    avatarUrl: String?,
    avatarBadge: String?,
    subtitle: String,
    acceptDescription: String,
    rejectDescription: String,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    modifier: Modifier,
    isLoading: Boolean = false,
    acceptIcon: ImageVector = Icons.Rounded.Check,
    avatarSize: Dp = Dimens.requestAvatarSize,
) {
    // The caller's modifier comes first and fillMaxWidth is appended, so the row always stretches
    // across the width it is given.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // avatarBadge is handed to KwAvatar as its fallbackKey.
        KwAvatar(avatarUrl, name, fallbackKey = avatarBadge, size = avatarSize)
        Spacer(Modifier.width(Spacing.large))
        // weight(1f) gives this column only the width left after the avatar, spacers and trailing
        // controls, so a long name or subtitle is cut off with an ellipsis on one line instead of
        // pushing the buttons out of view.
        Column(Modifier.weight(1f)) {
            Text(
                text = name,
                color = AppColors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Typography.rowTitle,
            )
            Text(
                text = subtitle,
                color = AppColors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Typography.rowSubtitle,
            )
        }
        Spacer(Modifier.width(Spacing.medium))
        // While loading, neither button is composed, so onAccept and onReject cannot fire until
        // isLoading turns false again.
        if (isLoading) {
            // The box is one action button square and centres the smaller indicator inside it.
            Box(
                modifier = Modifier.size(Dimens.actionButtonSize),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(Dimens.progressIndicatorSize),
                    color = AppColors.primary,
                    strokeWidth = Spacing.extraSmall,
                )
            }
        } else {
            // Reject is placed before accept, so in a left-to-right layout reject sits on the
            // left.
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.small)) {
                // Modifier order matters here: padding after size shrinks the visible circle
                // inside the full actionButtonSize touch area, and clip comes before border so the
                // outline ring follows the circle in the danger colour.
                IconButton(
                    onClick = onReject,
                    modifier = Modifier
                        .size(Dimens.actionButtonSize)
                        .padding(Spacing.small)
                        .clip(CircleShape)
                        .border(Dimens.borderWidth, AppColors.danger, CircleShape),
                    colors = IconButtonDefaults.iconButtonColors(contentColor = AppColors.danger),
                ) {
                    Icon(imageVector = Icons.Rounded.Close, contentDescription = rejectDescription)
                }
                // Unlike the outlined reject button, accept is filled with the success colour, and
                // its contentColor is set to onSuccess so the icon stands out on that fill.
                IconButton(
                    onClick = onAccept,
                    modifier = Modifier
                        .size(Dimens.actionButtonSize)
                        .padding(Spacing.small)
                        .clip(CircleShape)
                        .background(AppColors.success, CircleShape),
                    colors = IconButtonDefaults.iconButtonColors(contentColor = AppColors.onSuccess),
                ) {
                    // acceptIcon is a check mark unless the caller passes another icon.
                    Icon(imageVector = acceptIcon, contentDescription = acceptDescription)
                }
            }
        }
    }
}
