/*
 * Renders a result sheet's body inside a caller's column: a title, a subtitle chosen by
 * showRematch, and two equal-width buttons. Both buttons write false to the shared selectedOption
 * state. Only confirm then calls onClose.onReset() and onConfirm, in that order.
 */
package mind.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/** Bottom sheet content: title, subtitle and a cancel / confirm button row. */
internal class BottomSheetContent(
    val showRematch: Boolean,
    val selectedOption: MutableState<Boolean>,
    val onClose: DuelController,
    val onConfirm: NavAction,
) {

/**
 * The scope parameter is not read.
 */
@Composable fun invoke(scope: ColumnScope) {
        Text(stringResource(R.string.mind_result_sheet_title), color = AppColors.textPrimary, style = Typography.title)
        // True picks the win subtitle, false the lose one.
        Text(
            stringResource(if (showRematch) R.string.mind_result_sheet_subtitle_win else R.string.mind_result_sheet_subtitle_lose),
            Modifier.padding(top = Spacing.small),
            color = AppColors.textSecondary,
            style = Typography.body,
        )
        Spacer(Modifier.height(Spacing.large))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
            // remember keeps one cancel lambda across recompositions; it only clears
            // selectedOption and resets nothing.
            ChunkyButton(
                text = stringResource(R.string.mind_prompt_cancel),
                onClick = remember { { selectedOption.value = false } },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Secondary,
            )
            // selectedOption is cleared first, then the reset runs, so onConfirm is invoked only
            // after the duel controller has been reset.
            ChunkyButton(
                text = stringResource(R.string.mind_action_confirm),
                onClick = { selectedOption.value = false; onClose.onReset(); onConfirm.invoke() },
                modifier = Modifier.weight(1f),
                style = ButtonStyle.Danger,
            )
        }
        // This bottom spacer matches the one above the button row.
        Spacer(Modifier.height(Spacing.large))
}

}
