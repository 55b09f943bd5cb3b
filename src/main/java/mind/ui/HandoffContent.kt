/*
 * Renders a handoff card body inside a caller's column: the player's avatar, a prompt with the
 * player's name, the opponent's name and score, and a full-width play button. Null seats are
 * tolerated: a missing name becomes an empty string and a missing score shows as 0.
 */
package mind.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

/** Handoff card content: seat avatar, pass prompt, score line and play button. */
internal class HandoffContent(
    val player: MindSeat?,
    val opponent: MindSeat?,
    val onAction: () -> Unit,
) {

/**
 * The scope parameter is not read; every child spans the full width except the avatar, which is
 * centered inside a full-width Box.
 */
@Composable fun invoke(scope: ColumnScope) {
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { SeatAvatar(player, Dimens.avatarSize) }
        Spacer(Modifier.height(Spacing.medium))
        Text(stringResource(R.string.mind_handoff_pass, player?.name.orEmpty()), Modifier.fillMaxWidth(), color = AppColors.textPrimary, textAlign = TextAlign.Center, style = Typography.title)
        Text(
            stringResource(R.string.mind_handoff_score, opponent?.name.orEmpty(), opponent?.score ?: 0),
            Modifier.fillMaxWidth().padding(top = Spacing.small),
            color = AppColors.textSecondary,
            textAlign = TextAlign.Center,
            style = Typography.body,
        )
        Spacer(Modifier.height(Spacing.large))
        // onAction is passed straight through, so the button does nothing else on click.
        ChunkyButton(
            text = stringResource(R.string.mind_handoff_continue),
            onClick = onAction,
            modifier = Modifier.fillMaxWidth(),
            style = ButtonStyle.Play,
        )
}

}
