/*
 * Lays out a friend request card: the buddy's avatar beside the request text, then accept and
 * decline buttons of equal width. The accepting flag ties the two buttons together, so the decline
 * button is turned off while an accept is in progress.
 */
package streak.ui

import streak.ui.BuddyAvatar as buddyAvatar
import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Buddy
import app.ui.game.ChunkyButton

class IncomingRowContent(
    val buddy: Buddy,
    val name: String,
    val onAccept: () -> Unit,
    val accepting: Boolean,
    val onAction: BuddyClickAction
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Uses BuddyAvatar, imported under a lowercase alias, at the shared avatar size.
            buddyAvatar(buddy, Dimens.avatarSize)
            Spacer(Modifier.width(Spacing.large))
            // Weight lets the text take the width left after the avatar and wrap instead of
            // overflowing.
            Text(
                stringResource(R.string.buddy_friend_request_body, name),
                Modifier.weight(1f),
                AppColors.bodyText,
                style = Typography.body
            )
        }
        Spacer(Modifier.height(Spacing.medium))
        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.medium)) {
            ChunkyButton(
                stringResource(R.string.buddy_accept),
                onAccept,
                Modifier.weight(1f),
                ButtonStyle.Play,
                loading = accepting,
                height = Dimens.buttonHeight
            )
            // Turned off while accepting is true; equal weights split the row in half around the
            // medium gap.
            ChunkyButton(
                stringResource(R.string.buddy_decline),
                onAction,
                Modifier.weight(1f),
                ButtonStyle.Secondary,
                enabled = !accepting,
                height = Dimens.buttonHeight
            )
        }
    }
}
