/*
 * Renders the body of a move-confirmation sheet inside a column supplied by the caller: a title, a
 * subtitle and a row holding a cancel and a confirm button. The pending move lives in a
 * MutableState that the caller owns. Cancel clears that state directly, while confirm hands the
 * state holder itself, not its current value, to the onAction callback.
 */
package app.chess

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * pendingState is shared with the caller, so the null written by the cancel button is seen
 * wherever that state is read.
 */
internal class ConfirmSheet(
    private val pendingState: MutableState<chess.Move?>,
    private val onAction: (ChessUiAction) -> Unit,
) {
    /**
     * Content is a ColumnScope extension, so it can only be called from inside a Column's content,
     * for example with(sheet) { Content() }, and that column stacks the texts, spacers and row.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = stringResource(R.string.chess_confirm_title),
            color = AppColors.textPrimary,
            style = Typography.title,
        )
        Text(
            text = stringResource(R.string.chess_confirm_subtitle),
            modifier = Modifier.padding(top = Spacing.small),
            color = AppColors.textSecondary,
            style = Typography.body,
        )
        Spacer(Modifier.height(Spacing.extraLarge))
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(Spacing.large),
        ) {
            // Both buttons use weight(1f), so they split the row width equally once the spacedBy
            // gap is taken out.
            ChunkyButton(
                text = stringResource(R.string.action_cancel),
                onClick = { pendingState.value = null },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary,
            )
            // Passing the state holder rather than pendingState.value gives the action the live
            // reference, which it can both read and change.
            ChunkyButton(
                text = stringResource(R.string.chess_confirm_move_btn),
                onClick = { onAction(ChessUiAction.ConfirmMove(pendingState)) },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Danger,
            )
        }
        Spacer(Modifier.height(Spacing.extraLarge))
    }
}
