/*
 * Lays out the account delete-confirmation body inside a column the caller provides: the message,
 * a gap, then a row of two buttons of equal width. Cancel calls the caller's onDismiss. Confirm
 * calls confirmDegradeToStoreOnly on the view model directly. Both buttons follow the single
 * isDeleting flag, so the dialog relies on the view model switching that flag while the call runs.
 */
package app.account.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import com.zalritec.khelwala.feature.account.AccountViewModel
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.Dimens
import com.zalritec.khelwala.R
import app.account.screen.AccountState as AccountUiState

/**
 * Content of the account delete-confirmation dialog: a message followed by a Cancel button and a
 * confirm button that shows progress while the deletion runs.
 */
@Composable
internal fun ColumnScope.AccountDialogContent(
    uiState: AccountUiState,
    onDismiss: () -> Unit,
    viewModel: AccountViewModel,
) {
    // Reading uiState during composition makes both buttons recompose when isDeleting changes.
    Text(
        text = stringResource(R.string.account_delete_confirm_title),
        color = AppColors.textSecondary,
        style = Typography.body,
    )
    Spacer(Modifier.height(Spacing.lg))
    // Spacing.sm is the gap between the buttons, and weight(1f) on each one gives them equal
    // shares of the remaining row width.
    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
        // Cancel is disabled while isDeleting is true, so the dialog cannot be closed through this
        // button during the request.
        ChunkyButton(
            text = stringResource(R.string.dialog_cancel),
            onClick = onDismiss,
            modifier = Modifier.weight(1f),
            style = ButtonStyle.Secondary,
            enabled = !uiState.isDeleting,
            height = Dimens.buttonHeight,
        )
        // No enabled flag is passed here. Only the loading flag follows isDeleting, and the click
        // goes to the view model rather than to a callback from the caller.
        ChunkyButton(
            text = stringResource(R.string.account_delete_confirm_action),
            onClick = viewModel::confirmDegradeToStoreOnly,
            modifier = Modifier.weight(1f),
            style = ButtonStyle.Danger,
            loading = uiState.isDeleting,
            height = Dimens.buttonHeight,
        )
    }
}
