/*
 * Draws the waiting-lobby section inside a caller's column: a title, a gap, and then a
 * horizontally scrolling row with one card per player. Each card shows an avatar. The avatar's
 * ring and the label under it depend on the player's online flag, and a small badge appears when
 * the player is active. Tapping a card plays the tick and passes that player to onSelectPlayer, so
 * selection handling stays with the caller.
 */
package matchsearch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.ui.game.rememberTick
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.KwAvatar

/**
 * This is an extension on ColumnScope, so the title, spacer and row are stacked vertically by the
 * caller's Column.
 */
@Composable
internal fun ColumnScope.WaitingLobbyContent(
    players: List<InviteFriend>,
    onSelectPlayer: (InviteFriend) -> Unit,
) {
    Text(
        text = stringResource(R.string.matchsearch_waiting_for_players),
        color = AppColors.textPrimary,
        style = Typography.sectionTitle,
    )
    Spacer(Modifier.height(Spacing.itemGap))

    // The row may grow wider than the screen when there are many players. rememberScrollState
    // keeps the scroll offset across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(Spacing.itemGap),
    ) {
        // Each card is keyed by friendId. This keeps the remembered tick bound to that player
        // rather than to a list position when players are added, removed or reordered.
        players.forEach { p ->
            key(p.friendId) {
                val tick = rememberTick()
                // The card width is the avatar size plus one item gap, which gives the label a
                // little room beyond the avatar.
                Column(
                    modifier = Modifier
                        .width(Dimens.avatarSize + Spacing.itemGap)
                        .clickable {
                            // On every tap the tick plays first, before the callback.
                            tick()
                            onSelectPlayer(p)
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val ringColor = if (p.isOnline) {
                        AppColors.online
                    } else {
                        AppColors.avatarRing
                    }
                    Box {
                        KwAvatar(
                            photoUrl = p.avatarUrl,
                            name = p.name,
                            fallbackKey = p.friendId,
                            size = Dimens.avatarSize,
                            ring = ringColor,
                        )
                        // An active player gets a dot one item gap wide at the avatar's bottom-end
                        // corner. It is filled with the online colour and outlined with the badge
                        // border.
                        if (p.isActive) {
                            Box(
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(Spacing.itemGap)
                                    .clip(CircleShape)
                                    .background(AppColors.online)
                                    .border(Dimens.borderWidth, AppColors.badgeBorder, CircleShape)
                            )
                        }
                    }

                    // An online player's card shows the online status text in place of the name;
                    // only offline players show their name.
                    val labelText = if (p.isOnline) {
                        stringResource(R.string.matchsearch_status_online)
                    } else {
                        p.name
                    }
                    val labelColor = if (p.isOnline) {
                        AppColors.online
                    } else {
                        AppColors.textSecondary
                    }
                    // The label is limited to one line and cut with an ellipsis, so long names
                    // cannot stretch the card.
                    Text(
                        text = labelText,
                        color = labelColor,
                        style = Typography.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
