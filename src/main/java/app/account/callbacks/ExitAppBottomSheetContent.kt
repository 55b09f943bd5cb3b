/*
 * Lays out the body of an exit confirmation sheet, in order from top to bottom: a centred drawn
 * line, a centred title and message from string resources, and a row of two equal-width buttons.
 * It extends ColumnScope, so it must be called inside a Column, which stacks these items and
 * provides align. The cancel button calls onDismiss and the exit button calls onAction; the caller
 * decides what each one does.
 */
package app.account.callbacks

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import drawing.drawCenterDivider
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton
import com.zalritec.khelwala.R

@Composable
fun ColumnScope.ExitAppBottomSheetContent(
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // The iconBox-sized canvas is centred by ColumnScope.align, and drawCenterDivider gets an x at
    // half the canvas width and spans from 0 to the full canvas height.
    Canvas(
        modifier = Modifier.size(Dimens.iconBox).align(Alignment.CenterHorizontally),
    ) {
        drawCenterDivider(
            x = size.width / 2f,
            top = 0f,
            bottom = size.height,
            color = AppColors.promoFg,
        )
    }
    Spacer(Modifier.height(Spacing.gap))
    Text(
        stringResource(R.string.exit_app_title),
        modifier = Modifier.fillMaxWidth(),
        style = Typography.title,
        color = AppColors.textPrimary,
        textAlign = TextAlign.Center,
    )
    Text(
        stringResource(R.string.exit_app_body),
        modifier = Modifier.fillMaxWidth(),
        color = AppColors.textSecondary,
        textAlign = TextAlign.Center,
        style = Typography.body,
    )
    Spacer(Modifier.height(Spacing.large))
    // Both buttons have weight(1f), so they share the row width equally after the gap, with Cancel
    // in the Secondary style on the left and Exit in the Primary style on the right.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.gap)) {
        ChunkyButton(
            text = stringResource(R.string.exit_button_cancel),
            onClick = onDismiss,
            modifier = Modifier.weight(1f),
            style = ButtonStyle.Secondary,
            height = Dimens.buttonHeight,
        )
        ChunkyButton(
            text = stringResource(R.string.exit_button_exit),
            onClick = onAction,
            modifier = Modifier.weight(1f),
            style = ButtonStyle.Primary,
            height = Dimens.buttonHeight,
        )
    }
}
