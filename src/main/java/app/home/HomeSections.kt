/*
 * Renders two parts of the home screen. The hero wraps the screen's arguments in a HeroSection
 * object and draws its Content. The pending card turns each invite and each friend request into a
 * RequestRow with accept and decline actions. The hero never calls openDetailsSheet itself: it
 * gets a boolean holder, and a launched effect watching that holder turns each raise of the flag
 * into one opening of the sheet.
 */
package app.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource
import app.helpers.gameTypeLabelRes
import app.ui.theme.AppColors
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.FriendRequest
import com.zalritec.khelwala.core.model.GameInvite
import com.zalritec.khelwala.core.model.GameType

/**
 * The home hero ([HeroSection]'s content) for [state]: the sync chip shows while offline results
 * wait, and a guest's tap on the streak chip opens the streak sheet ([openDetailsSheet]).
 */
@Composable
fun ColumnScope.HeroSection(
    showBadge: Boolean,
    state: HomeState,
    onFriendsClick: () -> Unit,
    reduceMotion: Boolean,
    openDetailsSheet: () -> Unit,
    onShareClick: () -> Unit,
    onHelpClick: (() -> Unit)?,
    helpIconRes: Int,
) {
    // A State holder rather than the value, so the hero reads the newest state whenever it looks,
    // even from callbacks set up before a recomposition.
    val current = rememberUpdatedState(state)
    val guestPrompt = remember { mutableStateOf(false) }
    // Keyed on the flag, so the effect restarts on each change. Clearing the flag before opening
    // the sheet lets the next raise change the key again, and the run for false does nothing.
    LaunchedEffect(guestPrompt.value) {
        if (guestPrompt.value) {
            guestPrompt.value = false
            openDetailsSheet()
        }
    }
    // The number of waiting offline results decides this flag: 0 gives false and 2 gives true.
    val hero = HeroSection(showBadge, current, onFriendsClick, state.pendingOfflineResults > 0, onShareClick, onHelpClick, guestPrompt)
    with(hero) { Content() }
}

/**
 * The friend requests and game invites card's rows: each invite with the game it is for, then
 * each request, with accept and decline.
 */
@Composable
fun ConfettiLayout(
    gameInvites: List<GameInvite>,
    friendRequests: List<FriendRequest>,
    onAcceptInvite: (GameInvite) -> Unit,
    onDeclineInvite: (GameInvite) -> Unit,
    onAcceptFriend: (FriendRequest) -> Unit,
    onDeclineFriend: (FriendRequest) -> Unit,
) {
    Column {
        Text(stringResource(R.string.pending_requests), color = AppColors.textPrimary, style = Typography.sectionTitle)
        // Read once and shared by every row, as both the label and the content description.
        val accept = stringResource(R.string.buddy_accept)
        val decline = stringResource(R.string.buddy_decline)
        for (invite in gameInvites) {
            val game = stringResource(gameTypeLabelRes(GameType.fromId(invite.gameType)))
            RequestRow(
                name = invite.fromUser.displayName,
                subtitle = stringResource(R.string.notification_game_invite_body, invite.fromUser.displayName, game),
                primaryLabel = accept,
                primaryDescription = accept,
                secondaryLabel = decline,
                secondaryDescription = decline,
                onPrimaryClick = { onAcceptInvite(invite) },
                onSecondaryClick = { onDeclineInvite(invite) },
                primaryIcon = Icons.Rounded.SportsEsports,
            )
        }
        // Requests come after all invites. With both lists empty, only the title shows.
        for (request in friendRequests) {
            RequestRow(
                name = request.fromUser.displayName,
                subtitle = stringResource(R.string.notification_friend_request_title),
                primaryLabel = accept,
                primaryDescription = accept,
                secondaryLabel = decline,
                secondaryDescription = decline,
                onPrimaryClick = { onAcceptFriend(request) },
                onSecondaryClick = { onDeclineFriend(request) },
            )
        }
    }
}
