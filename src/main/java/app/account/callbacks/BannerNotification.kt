/*
 * Shows a colour-coded, dismissable banner that slides open and closed. BannerNotification decides
 * whether anything shows and runs the animation. BannerContent maps the banner type to a
 * background, a foreground and an icon, and wraps the result in a card. BannerContentInner lays
 * out the icon, body text, close button and action button. The caller owns all state: the close
 * button only calls onDismiss, and the action button passes the banner's actionUrl to onAction, so
 * hiding the banner is up to the caller.
 */
package app.account.callbacks

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography

@Composable
fun BannerNotification(
    data: BannerData?,
    visible: Boolean,
    onDismiss: () -> Unit,
    onAction: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The banner shows only when visible is true and data is non-null, so null data hides it even
    // if visible is true; opening and closing each take a 300 ms vertical expand or shrink.
    AnimatedVisibility(
        visible = visible && data != null,
        modifier = modifier,
        enter = expandVertically(animationSpec = tween(300)),
        exit = shrinkVertically(animationSpec = tween(300)),
    ) {
        // data is a nullable parameter, so it is checked again here to call the non-null
        // BannerContent; if data becomes null, nothing is drawn inside the shrinking exit area.
        if (data != null) {
            BannerContent(data = data, onDismiss = onDismiss, onAction = onAction)
        }
    }
}

@Composable
fun BannerContent(
    data: BannerData,
    onDismiss: () -> Unit,
    onAction: (String) -> Unit,
) {
    // This when is an expression with no else, so it must cover every BannerType value and a new
    // type needs a branch here. For example, WARNING gives a warningBg card, a warningFg
    // foreground and the Warning icon.
    val (bg, fg, icon) = when (data.type) {
        BannerType.INFO -> Triple(AppColors.infoBg, AppColors.infoFg, Icons.Default.Info)
        BannerType.SUCCESS -> Triple(AppColors.successBg, AppColors.successFg, Icons.Default.CheckCircle)
        BannerType.WARNING -> Triple(AppColors.warningBg, AppColors.warningFg, Icons.Default.Warning)
        BannerType.PROMO -> Triple(AppColors.promoBg, AppColors.promoFg, Icons.Default.Campaign)
        BannerType.NEW -> Triple(AppColors.newBg, AppColors.newFg, Icons.Default.NewReleases)
    }

    // The padding sits outside the card, so the card's width is the full width minus the
    // horizontal spacing; the background colour comes from the type mapping above.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.horizontal, vertical = Spacing.vertical),
        shape = AppShapes.card,
        colors = CardDefaults.cardColors(
            containerColor = bg,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        BannerContentInner(
            data = data,
            fg = fg,
            icon = icon,
            onDismiss = onDismiss,
            onAction = onAction,
        )
    }
}

/**
 * fg tints the leading icon, the body text and the action button, while the close icon always uses
 * the theme's onSurfaceVariant whatever the banner type.
 */
@Composable
private fun BannerContentInner(
    data: BannerData,
    fg: Color,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    onDismiss: () -> Unit,
    onAction: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Top row: icon + body text + dismiss
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = fg,
                modifier = Modifier.size(18.dp),
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the body all width left over after the icon, spacers and close
            // button, so the close button stays at the row's end; long text is cut at three lines.
            Text(
                text = data.body,
                color = fg,
                style = Typography.bodySmall,
                modifier = Modifier.weight(1f),
                maxLines = 3,
            )
            Spacer(Modifier.width(4.dp))
            // The button is 24 dp and holds an 18 dp icon, and its contentDescription gives screen
            // readers a label that the decorative leading icon lacks.
            IconButton(onClick = onDismiss, modifier = Modifier.size(24.dp)) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Dismiss",
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Action button
        TextButton(
            onClick = { onAction(data.actionUrl) },
            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
            colors = ButtonDefaults.textButtonColors(contentColor = fg),
        ) {
            // The action button always shows, whatever actionText holds, and a tap sends actionUrl
            // unchanged to onAction.
            Text(data.actionText, style = Typography.caption)
        }
    }
}
