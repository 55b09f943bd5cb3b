/*
 * Lays out the guest streak nudge as a row and a button. The row holds a dice icon beside a column
 * with a title, a subtitle and an optional streak line. The full-width primary button below it
 * calls onAction. The class only holds its three constructor values, and each call to invoke draws
 * the layout from them.
 */
package app.quest

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.ChunkyButton
import com.zalritec.khelwala.R

public class GuestStreakNudgeContent(
    private val streakCount: Int,
    private val onAction: () -> Unit,
    private val showDismiss: Boolean
) {

    @Composable
    operator fun invoke(receiver: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon pulses only when no dismiss control is shown; celebrating is always true
            // and the second argument is always false.
            diceIcon(44.dp, false, pulsing = !showDismiss, celebrating = true)

            Spacer(Modifier.width(Spacing.gap))

            // A weight of 1 makes the text column take the row's width that is left after the 44
            // dp icon and the gap, so long text wraps instead of pushing the icon out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = stringResource(R.string.guest_nudge_title),
                    color = AppColors.textPrimary,
                    style = Typography.display
                )

                Text(
                    text = stringResource(R.string.guest_nudge_subtitle),
                    color = AppColors.textSecondary,
                    style = Typography.label
                )

                // The spacer and the streak line appear only when the count is positive, so a
                // count of zero or below shows just the title and subtitle.
                if (streakCount > 0) {
                    Spacer(Modifier.height(Spacing.small))

                    // The count fills the string resource's format argument, so a streak of 3 is
                    // inserted into the text as 3.
                    Text(
                        text = stringResource(R.string.guest_nudge_streak, streakCount),
                        color = AppColors.accent,
                        style = Typography.caption
                    )
                }
            }
        }

        Spacer(Modifier.height(Spacing.gap))

        // The button spans the full width and passes onAction through as it is, so any extra step
        // on a tap must live in the callback the caller supplies.
        ChunkyButton(
            text = stringResource(R.string.guest_nudge_action),
            onClick = onAction,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Primary,
            height = Dimens.buttonHeight
        )
    }
}
