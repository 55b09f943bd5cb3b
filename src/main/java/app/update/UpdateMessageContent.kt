/*
 * Renders a general status message in the caller's column: a title, an optional progress bar and
 * up to two buttons. A null progress hides the bar, a negative one shows an indeterminate bar, and
 * any other value drives a determinate bar. The secondary button needs both its label and its
 * callback. The primary button is hidden when its label is empty, so a caller can show a title, or
 * a title with a bar, and no buttons at all.
 */
package app.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton

@Composable
internal fun ColumnScope.UpdateMessageContent(
    title: String,
    progress: Float?,
    primaryLabel: String,
    onPrimaryClick: () -> Unit,
    secondaryLabel: String?,
    onSecondaryClick: (() -> Unit)?,
) {
    Text(
        text = title,
        color = AppColors.text,
        style = Typography.titleStyle,
    )
    progress?.let {
        Spacer(modifier = Modifier.height(Spacing.medium))
        // A negative progress value shows an indeterminate bar.
        if (it < 0f) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.progress,
            )
        } else {
            // The value is passed as the fraction filled, so 0.25 fills a quarter of the width.
            LinearProgressIndicator(
                progress = { it },
                modifier = Modifier.fillMaxWidth(),
                color = AppColors.progress,
            )
        }
    }
    Spacer(modifier = Modifier.height(Spacing.large))
    // Each button has weight 1f, so two buttons share the row equally and a single one spans it.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
        // A label without a callback, or a callback without a label, shows no secondary button.
        secondaryLabel?.let { label ->
            onSecondaryClick?.let { click ->
                ChunkyButton(
                    text = label,
                    modifier = Modifier.weight(1f),
                    style = ButtonStyle.Secondary,
                    height = Dimens.buttonHeight,
                    onClick = click,
                )
            }
        }
        if (primaryLabel.isNotEmpty()) {
            ChunkyButton(
                text = primaryLabel,
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Primary,
                height = Dimens.buttonHeight,
                onClick = onPrimaryClick,
            )
        }
    }
}
