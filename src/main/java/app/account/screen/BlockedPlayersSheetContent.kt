/*
 * Renders the blocked-players sheet below a title and shows exactly one of four states: a spinner,
 * a load error with a retry button, an empty message, or a scrollable list of players. Each row
 * shows an avatar, a name and an unblock button, and the button's click hands that row's player to
 * blockAction. The retry button calls unblockAction. The unblocking field in the state selects
 * which single row shows progress.
 */
package app.account.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwSpinner
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.Dimens
import com.zalritec.khelwala.R
import app.account.screen.AccountState as AccountUiState
import com.zalritec.khelwala.domain.repository.BlockedPlayer

/**
 * As an extension on ColumnScope, it relies on the caller's column to stack the title, the content
 * and the trailing spacer, and it adds no outer container of its own.
 */
@Composable
internal fun ColumnScope.BlockedPlayersSheetContent(
    sheetState: AccountUiState,
    unblockAction: () -> Unit,
    blockAction: (BlockedPlayer) -> Unit,
) {
    Text(
        text = stringResource(R.string.account_blocked_title),
        color = AppColors.textPrimary,
        style = Typography.title,
    )
    Spacer(Modifier.height(Spacing.sm))
    // The when checks its branches from top to bottom, so blockedLoading wins over blockedError,
    // and both win over the list. For example, if loading is true while an old list is non-empty,
    // only the spinner shows.
    when {
        sheetState.blockedLoading -> Box(
            modifier = Modifier.fillMaxWidth().padding(Spacing.lg),
            contentAlignment = Alignment.Center,
        ) { KwSpinner() }

        sheetState.blockedError -> {
            // Load failure: show the error with a retry button instead of the empty list.
            Text(
                text = stringResource(R.string.account_blocked_load_error),
                color = AppColors.textSecondary,
                style = Typography.body,
            )
            Spacer(Modifier.height(Spacing.sm))
            // The retry click is wired to unblockAction, the sheet's only callback without
            // arguments. The list rows use blockAction instead.
            ChunkyButton(
                text = stringResource(R.string.retry),
                onClick = unblockAction,
                modifier = Modifier.fillMaxWidth(),
                style = ButtonStyle.Secondary,
                height = Dimens.buttonHeight,
            )
        }

        // This branch is reached only when neither loading nor error is set, so an empty list here
        // means a completed load that found no blocked players.
        sheetState.blockedPlayers.isEmpty() -> Text(
            text = stringResource(R.string.account_blocked_empty),
            color = AppColors.textSecondary,
            style = Typography.body,
        )

        else -> Column(
            modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
        ) {
            // The column above is capped at 420.dp and has its own scroll state, so a long list
            // scrolls inside the sheet instead of growing it. forEach composes every row at once,
            // with no lazy loading.
            sheetState.blockedPlayers.forEach { player ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    KwAvatar(photoUrl = player.avatar, name = player.displayName, fallbackKey = player.id, size = Dimens.avatarSmall)
                    Spacer(Modifier.width(Spacing.sm))
                    // weight(1f) lets the name fill the space left by the avatar and the button.
                    // maxLines = 1 stops a long name from making the row taller.
                    Text(
                        text = player.displayName,
                        modifier = Modifier.weight(1f),
                        color = AppColors.textPrimary,
                        style = Typography.label,
                        maxLines = 1,
                    )
                    // A row shows loading only while sheetState.unblocking equals that row's
                    // player.id. So at most one row shows progress at a time, and a value that
                    // matches no id shows progress on none.
                    ChunkyButton(
                        text = stringResource(R.string.account_unblock),
                        onClick = { blockAction(player) },
                        style = ButtonStyle.Secondary,
                        loading = sheetState.unblocking == player.id,
                        height = Dimens.buttonHeightSmall,
                    )
                }
            }
        }
    }
    // The trailing gap is added in every one of the four states, so the space at the bottom of the
    // sheet stays the same.
    Spacer(Modifier.height(Spacing.md))
}
