package matchsearch

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Login
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.core.content.ContextCompat
import app.account.actions.BoardUpdateScope
import app.account.actions.ReportPlayerSheetContent
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwBottomSheet
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

// The private room's lobby pieces that CreateRoomScreen calls: the code input, the code card
// (RoomCodeColumnContent), the seats (LobbySeatsContent), friends to invite, the report sheet, and
// what the screen does with the view model's side effects.

/** The join tab: a room code and the join button. */
@Composable
fun RoomCodeInput(onSubmit: (String) -> Unit, isJoining: Boolean) {
    var code by remember { mutableStateOf("") }
    Text(stringResource(R.string.join_room_prompt), style = Typography.body, color = AppColors.text)
    Spacer(Modifier.height(Spacing.medium))
    OutlinedTextField(
        value = code,
        onValueChange = { code = it.uppercase() },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        textStyle = Typography.input.copy(color = AppColors.text, textAlign = TextAlign.Center),
        placeholder = { Text(stringResource(R.string.room_code_label)) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
        shape = AppShapes.rounded,
    )
    Spacer(Modifier.height(Spacing.large))
    ChunkyButton(
        text = stringResource(R.string.join_game),
        onClick = { onSubmit(code.trim()) },
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Rounded.Login,
        enabled = code.isNotBlank(),
        loading = isJoining,
    )
}

/** The room's code with copy (then "Copied!") and share. */
@Composable
fun ColumnScope.RoomCodeCard(roomCode: String, onCopy: () -> Unit, onShare: () -> Unit, copied: MutableState<Boolean>) =
    RoomCodeColumnContent(roomCode, onCopy, onShare, copied).invoke(this)

/** The dark panel the seats sit on. */
@Composable
fun LobbyCard(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = modifier
            .background(Brush.verticalGradient(listOf(AppColors.arenaPanelTop, AppColors.arenaPanelBottom)))
            .padding(Spacing.lg),
        content = content,
    )
}

/**
 * The room's seats ([slots], one a seat, empty ones null) with the count of players; a tap on
 * another player's seat opens that player's menu. The "VS" shows once the room is full.
 */
@Composable
fun LobbyPlayers(
    slots: List<ArenaPlayer?>,
    roomFull: Boolean,
    compact: Boolean,
    players: List<LobbyPlayer>,
    capacity: Int,
    currentUserId: String?,
    onPlayerClick: (InviteFriend) -> Unit,
) {
    val highlight = remember { Animatable(0f) }
    LaunchedEffect(roomFull) { highlight.animateTo(if (roomFull) 1f else 0f, tween(300)) }
    Text(
        stringResource(R.string.lobby_room_code, players.size, capacity),
        color = AppColors.arenaNeon,
        style = if (compact) Typography.caption else Typography.labelLarge,
    )
    Spacer(Modifier.height(Spacing.md))
    val onSeatClick: (Int) -> (() -> Unit)? = { index ->
        players.getOrNull(index)?.takeIf { it.id != currentUserId }?.let { player ->
            { onPlayerClick(InviteFriend(player.id, player.name, player.avatar, isOnline = true, invited = false)) }
        }
    }
    val waiting = stringResource(R.string.match_seat_waiting)
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        with(LobbySeatsContent(capacity > 2, highlight, slots.filterNotNull(), onSeatClick, waiting, true)) { invoke() }
    }
}

/** My friends, online first, each with a challenge button (done once invited). */
@Composable
fun FriendSuggestions(friends: List<InviteFriend>, onInviteFriend: (InviteFriend) -> Unit) {
    Text(stringResource(R.string.buddy_share_invite), color = AppColors.textPrimary, style = Typography.sectionTitle)
    friends.forEach { friend ->
        Spacer(Modifier.height(Spacing.sm))
        Row(verticalAlignment = Alignment.CenterVertically) {
            KwAvatar(photoUrl = friend.avatar, name = friend.name, fallbackKey = friend.id, size = Dimens.avatarSmall,
                ring = if (friend.isOnline) AppColors.online else AppColors.avatarRing)
            Spacer(Modifier.width(Spacing.sm))
            Column(Modifier.weight(1f)) {
                Text(friend.name, color = AppColors.textPrimary, style = Typography.body, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (friend.isOnline) Text(stringResource(R.string.matchsearch_status_online), color = AppColors.online, style = Typography.caption)
            }
            ChunkyButton(
                text = stringResource(R.string.friends_send_challenge),
                onClick = { onInviteFriend(friend) },
                style = ButtonStyle.Secondary,
                enabled = !friend.invited,
                height = Dimens.buttonHeightSmall,
            )
        }
    }
}

/** The safety sheet of the lobby's player menu: the account step's report form, sent with the room. */
@Composable
fun LobbyReportSheet(player: InviteFriend, isLoading: Boolean, onSubmit: (BoardUpdateScope, String) -> Unit, onDismiss: () -> Unit) {
    val reason = remember { mutableStateOf<BoardUpdateScope?>(null) }
    val note = remember { mutableStateOf("") }
    val confirmed = remember { mutableStateOf(false) }
    KwBottomSheet(onDismiss = onDismiss) {
        Column(Modifier.padding(horizontal = Spacing.gutter)) {
            ReportPlayerSheetContent(
                playerName = player.name,
                selectedReason = reason,
                noteState = note,
                showCheckbox = true,
                checkedState = confirmed,
                onSubmit = { r, text, _ -> onSubmit(r, text) },
                isLoading = isLoading,
            )
        }
    }
}

/**
 * What the lobby does with CreateRoomViewModel's side effects: a full room starts the game through
 * [navigator] (its online route or the game activity) with the dialogs closed; a safety action's
 * [CreateRoomEffect.Theme] closes the invite dialog; messages show as toasts; a join link that failed
 * shows why and goes back. Errors stay in state, under the form.
 */
fun handleRoomJoinEffect(
    effect: CreateRoomEffect,
    navigator: (String, String, Int, String) -> Unit,
    context: Context,
    onBack: () -> Unit,
    setSelectedPlayer: (InviteFriend?) -> Unit,
    setPendingAccept: (InviteFriend?) -> Unit,
    setPendingInvite: (InviteFriend?) -> Unit,
) = ContextCompat.getMainExecutor(context).execute {
    // Toasts and navigation belong on the main thread, whichever thread posted the effect.
    when (effect) {
        is LaunchGame -> {
            setSelectedPlayer(null)
            setPendingAccept(null)
            setPendingInvite(null)
            navigator(effect.roomId, effect.playersJson ?: "[]", effect.playerCount, effect.gameType)
        }
        is CreateRoomEffect.BreakEvent -> Toast.makeText(
            context,
            if (effect.formatArg != null) context.getString(effect.messageRes, effect.formatArg) else context.getString(effect.messageRes),
            Toast.LENGTH_SHORT,
        ).show()
        CreateRoomEffect.Theme -> setPendingInvite(null)
        is LinkJoinFailed -> {
            Toast.makeText(context, context.getString(effect.messageRes), Toast.LENGTH_LONG).show()
            onBack()
        }
    }
}
