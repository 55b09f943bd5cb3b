/*
 * Lays out a confirm dialog body inside a column: the message in muted body text, a large spacer,
 * then a row holding a cancel button and a confirm button. The confirm button takes the danger
 * style when destructive is set and the primary style otherwise. Each button only forwards its
 * click to the matching captured callback.
 */
package app.account.actions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton

/** Content of the confirm-action dialog: the message plus cancel and confirm buttons. */
internal class ConfirmActionContent(
    private val message: String,
    private val destructive: Boolean,
    private val confirmLabel: String,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
) {
    /**
     * This is an extension on ColumnScope, so it can only be called inside a Column's content
     * lambda, which stacks the message, spacer and row.
     */
    @Composable operator fun ColumnScope.invoke() {
        Text(message, color = AppColors.muted, style = Typography.body)
        Spacer(Modifier.height(Spacing.lg))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
            // Both buttons get weight 1f, so each takes half of the row width left after the md
            // gap.
            ChunkyButton(stringResource(R.string.cancel), onCancel,
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary, height = Dimens.buttonHeight)
            ChunkyButton(confirmLabel, onConfirm,
                modifier = Modifier.weight(1f),
                style = if (destructive) ButtonStyle.Danger else ButtonStyle.Primary,
                height = Dimens.buttonHeight)
        }
    }
}
