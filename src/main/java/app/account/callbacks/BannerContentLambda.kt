/*
 * Renders a banner's body as one row: a 40 dp circular badge holding the icon, a text column with
 * title, message and an optional action button, and a dismiss button. The color drives the icon
 * tint, a translucent badge fill and the action label. All inputs come from the constructor, and
 * each composition reads them fresh. The only thing kept across recompositions is a remembered
 * click lambda. The action callback receives the whole BannerData, while dismiss calls onDismiss
 * with no argument.
 */
package app.account.callbacks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Body of a banner card: a tinted icon badge, the title and message,
 * an optional action button and a dismiss button.
 */
class BannerContentLambda(
    val color: Color,
    val onDismiss: () -> Unit,
    val icon: ImageVector,
    val content: BannerData,
    val onAction: (BannerData) -> Unit
) {

    /**
     * Emits a single Row, so where the banner body sits inside the caller's column is set only by
     * the modifiers below.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // clip comes before background so the translucent fill is drawn inside the circle
            // rather than as a square; a fully opaque color is drawn here at alpha 0.2 while the
            // icon keeps full opacity.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                // With contentDescription null, accessibility services get no label for the icon.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = color
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column all the width left after the 40 dp badge, the 12 dp
            // spacer and the 32 dp dismiss button, so long text wraps or ellipsizes instead of
            // pushing the button out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    text = content.title,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // A message longer than two lines is cut with an ellipsis, which keeps the card's
                // height bounded.
                Text(
                    text = content.message,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodySmall
                )
                // The action button is only shown when both its label and its target are set.
                if (content.actionText != null && content.actionUrl != null) {
                    // The click lambda is rebuilt only when onAction or content changes, so
                    // recomposing with the same inputs hands TextButton the same instance.
                    val onClick = remember(onAction, content) { { onAction(content) } }
                    TextButton(
                        onClick = onClick,
                        modifier = Modifier.padding(top = 4.dp)
                    ) {
                        // The elvis fallback only satisfies the non-null String type, because the
                        // surrounding condition already requires actionText to be non-null.
                        Text(
                            text = content.actionText ?: "",
                            color = color
                        )
                    }
                }
            }
            // Dismiss calls onDismiss directly and passes nothing, unlike the action, which passes
            // content.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.size(32.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = null
                )
            }
        }
    }
}
