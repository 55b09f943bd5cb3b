/*
 * Builds the room screen where the user creates a room or joins one by code, then waits in a lobby
 * for players. CreateRoomScreen reads the view model's state flow and shows one of four bodies: a
 * loader while a join link resolves, a code entry card on the join tab, mode and player-count
 * pickers with a create button, or WaitingLobby once a room code exists. View model side effects
 * go to handleRoomJoinEffect, which can set the same local dialog state as lobby taps. A picked
 * player opens an add-friend dialog, which then leads to a confirmation, an invite dialog or a
 * report sheet. ModeChoice and SegmentButton are the pickers, and WaitingLobby lays the joined
 * players out over a fixed number of seats.
 */
package matchsearch

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.hilt.navigation.compose.hiltViewModel
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import components.ALEButtonStyle
import components.ALECard
import components.ALELoader
import components.ALEPrimaryButton
import components.ALEScreenScaffold
import components.ALESelectableCard
import components.isCompactWidth
import components.rememberClickFeedback
import dialogs.AddFriendDialog
import dialogs.ConfirmDialog
import dialogs.FriendDialog
import app.account.callbacks.shareRoomCode
import app.account.screen.NavAction
import org.orbitmvi.orbit.compose.collectSideEffect
import app.ui.theme.AppColors
import app.ui.theme.HubBrushes
import app.ui.theme.Dimens
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography

/**
 * Screen entry point. It starts the room flow from its keys and renders whatever the view model
 * state currently describes. navigator is handed on to handleRoomJoinEffect rather than called
 * here.
 */
@Composable
fun CreateRoomScreen(
    navigator: (String, String, Int, String) -> Unit,
    navAction: NavAction,
    matchKey: String,
    joinKey: String?,
    roomKey: String,
    capacity: Int,
    isGuest: Boolean,
    onBack: () -> Unit,
    model: CreateRoomViewModel = hiltViewModel(),
) {
    // Each new state from the view model's container recomposes the screen, so every branch below
    // reads the latest snapshot.
    val ui by model.container.stateFlow.collectAsState()
    val ctx = LocalContext.current
    val clip = LocalClipboardManager.current

    // Keyed only on matchKey, so start reruns when matchKey changes. A change to joinKey, roomKey
    // or capacity alone does not restart this call, even though it passes them.
    LaunchedEffect(matchKey) { model.start(matchKey, joinKey, roomKey, capacity) }
    // Compares the raw game id string. It hides the subtitle and routes the create tab to the
    // Ludo-specific pickers further down.
    val isLudo = ui.gameType == "ludo"
    // Keyed on joinKey, and startJoin is only called when a join key was given.
    LaunchedEffect(joinKey) { if (joinKey != null) model.startJoin(joinKey, isGuest) }
    // Only a non-empty roomKey triggers startOrJoinRoom. It reruns when roomKey changes, not when
    // capacity changes.
    LaunchedEffect(roomKey) { if (roomKey.isNotEmpty()) model.startOrJoinRoom(roomKey, capacity) }

    // Player picked in the lobby, then the confirmation it leads to.
    var selectedPlayer by remember { mutableStateOf<InviteFriend?>(null) }
    // Set when the add-friend dialog is confirmed with addFriend true, or by an effect. Cleared by
    // either button of the confirmation dialog.
    var pendingAccept by remember { mutableStateOf<InviteFriend?>(null) }
    // Holds the friend shown in FriendDialog. Set when the add-friend dialog is confirmed with
    // addFriend false, or by an effect.
    var pendingInvite by remember { mutableStateOf<InviteFriend?>(null) }
    // Holds the player being reported. It is set only from the add-friend dialog's report action.
    var reportTarget by remember { mutableStateOf<InviteFriend?>(null) }

    // Passes setters for the three dialog states into the effect handler, so an effect can open
    // the same dialogs a lobby tap does.
    model.collectSideEffect { effect ->
        handleRoomJoinEffect(
            effect,
            navigator,
            ctx,
            onBack,
            { selectedPlayer = it },
            { pendingAccept = it },
            { pendingInvite = it },
        )
    }

    // Clears selectedPlayer before routing, so the add-friend dialog closes as the next dialog
    // opens. True moves the player to pendingAccept, and false moves them to pendingInvite.
    selectedPlayer?.let { player ->
        AddFriendDialog(
            name = player.name,
            isAccepting = false,
            onConfirm = { addFriend ->
                selectedPlayer = null
                if (addFriend) pendingAccept = player else pendingInvite = player
            },
            onDismiss = { selectedPlayer = null },
            onReport = { reportTarget = player; selectedPlayer = null },
        )
    }
    // Submitting sends the reason's apiValue and the note, then clears reportTarget at once
    // without waiting for the request. isLoading follows ui.safetyInFlight while the sheet is
    // still open.
    reportTarget?.let { player ->
        LobbyReportSheet(
            player = player,
            isLoading = ui.safetyInFlight,
            onSubmit = { reason, note -> model.reportUser(player.id, reason.apiValue, note, player.name); reportTarget = null },
            onDismiss = { reportTarget = null },
        )
    }
    // Positional arguments are message, confirm label, cancel label, confirm action, dismiss
    // action and a flag. Confirming calls accept and then closes the dialog.
    pendingAccept?.let { player ->
        ConfirmDialog(
            stringResource(R.string.add_friend_message, player.name),
            stringResource(R.string.add_friend_confirm),
            stringResource(R.string.common_cancel),
            { model.accept(player); pendingAccept = null },
            { pendingAccept = null },
            false,
        )
    }
    // The confirm action only calls sendInvite and leaves pendingInvite set. The dialog therefore
    // stays up, with ui.isInviting as its second argument, until the dismiss callback or the
    // effect handler's setter clears it.
    pendingInvite?.let { friend ->
        FriendDialog(
            friend.name,
            ui.isInviting,
            { model.sendInvite(friend) },
            { pendingInvite = null },
            false,
        )
    }

    // Shared by system back, the scaffold's back arrow and the lobby's leave button, so all three
    // exits go through model.onBack with the same navAction.
    val handleBack: () -> Unit = { model.onBack(navAction) }

    // Intercepts the system back gesture so it runs the view model's back handling instead of
    // popping directly.
    BackHandler { handleBack() }

    // Insets padding keeps the bottom of the content clear of the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .windowInsetsPadding(WindowInsets.navigationBars),
    ) {
        // The subtitle is omitted for Ludo. The when has no else branch, so a new GameType entry
        // needs a string here before this compiles.
        ALEScreenScaffold(
            title = stringResource(R.string.matchsearch_create_room_title),
            onBack = handleBack,
            subtitle = if (isLudo) null else stringResource(
                when (GameType.fromId(ui.gameType)) {
                    GameType.LUDO -> R.string.game_ludo
                    GameType.TICTACTOE -> R.string.game_tictactoe
                    GameType.SNAKES -> R.string.game_snakes
                    GameType.CHESS -> R.string.game_chess
                    GameType.RALSATRA -> R.string.game_ralsatra
                    GameType.HISAAB -> R.string.game_hisaab
                    GameType.JODO -> R.string.game_jodo
                    GameType.YAAD -> R.string.game_yaad
                }
            ),
        )
        // weight(1f) gives the scrolling body all the height left below the scaffold header.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Spacing.screenHorizontal),
        ) {
            Spacer(Modifier.height(Spacing.lg))
            // Opened from a join link: show progress until a room or an error arrives.
            val resolvingJoin = joinKey != null && ui.roomCode == null && ui.error == null
            // The tabs appear only before a room exists and while no join link is resolving.
            // Example: joinKey set, roomCode null and error null hides the tabs and shows the
            // loader. Once an error arrives, the tabs return with the error text below.
            if (ui.roomCode == null && !resolvingJoin) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppShapes.card)
                        .background(AppColors.surfaceAlt)
                        .padding(Spacing.xs),
                ) {
                    // Leaves enabled at its default of false. The unselected tab therefore gets
                    // the disabled surface and no border, yet it still responds to clicks. Tab ids
                    // are the raw strings "create" and "join".
                    SegmentButton(
                        label = stringResource(R.string.matchsearch_create_room_tab_create),
                        isSelected = ui.tab == "create",
                        modifier = Modifier.weight(1f),
                        onClick = { model.selectTab("create") },
                    )
                    SegmentButton(
                        label = stringResource(R.string.matchsearch_create_room_tab_join),
                        isSelected = ui.tab == "join",
                        modifier = Modifier.weight(1f),
                        onClick = { model.selectTab("join") },
                    )
                }

                Spacer(Modifier.height(Spacing.xl))
            }

            when {
                // Branches are tested in order, so a resolving join link wins over any tab or game
                // type.
                resolvingJoin -> Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Spacing.xxl),
                    contentAlignment = Alignment.Center,
                ) {
                    ALELoader()
                }

                // The join form's busy flag is ui.isCreating, the same flag the create buttons
                // use.
                ui.roomCode == null && ui.tab == "join" -> ALECard(modifier = Modifier.fillMaxWidth()) {
                    RoomCodeInput(
                        onSubmit = { model.joinRoom(it) },
                        isJoining = ui.isCreating,
                    )
                }

                // Handles the create tab for every game except Ludo. Snakes first gets a two- or
                // four-player mode picker, and the other games go straight to the create button.
                ui.roomCode == null && !isLudo -> {
                    if (ui.gameType == "snakes") {
                        Text(
                            stringResource(R.string.matchsearch_create_room_choose_mode),
                            style = Typography.titleSmall,
                            color = AppColors.textSecondary,
                        )
                        Spacer(Modifier.height(Spacing.md))
                        Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                            // The dots are only a preview of seat colours. The two-player pair
                            // differs between snakes (player1, player2) and Ludo (player1,
                            // player3).
                            ModeChoice(
                                label = stringResource(R.string.matchsearch_create_room_two_player),
                                colors = listOf(AppColors.player1, AppColors.player2),
                                selected = ui.selectedMode == GameMode.TWO_PLAYER,
                                modifier = Modifier.weight(1f),
                                onClick = { model.selectMode(GameMode.TWO_PLAYER) },
                            )
                            ModeChoice(
                                label = stringResource(R.string.matchsearch_create_room_four_player),
                                colors = listOf(AppColors.player1, AppColors.player2, AppColors.player4, AppColors.player3),
                                selected = ui.selectedMode == GameMode.FOUR_PLAYER,
                                modifier = Modifier.weight(1f),
                                onClick = { model.selectMode(GameMode.FOUR_PLAYER) },
                            )
                        }
                        Spacer(Modifier.height(Spacing.xxl))
                    }
                    // While ui.isCreating is true, the label switches to the creating text and the
                    // button shows its loading state.
                    ALEPrimaryButton(
                        text = stringResource(
                            if (ui.isCreating) R.string.matchsearch_create_room_creating
                            else R.string.matchsearch_create_room_tab_create
                        ),
                        onClick = { model.startSearch() },
                        modifier = Modifier.fillMaxWidth(),
                        icon = { Icon(Icons.Default.Add, contentDescription = null) },
                        isLoading = ui.isCreating,
                    )
                }

                // Reached only by Ludo on the create tab with no room yet, because the earlier
                // branches take join, resolving and non-Ludo cases.
                ui.roomCode == null -> {
                    // Ludo: mode, then how many players.
                    Text(
                        stringResource(R.string.matchsearch_create_room_choose_mode),
                        style = Typography.titleSmall,
                        color = AppColors.textSecondary,
                    )
                    Spacer(Modifier.height(Spacing.md))
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
                        ModeChoice(
                            label = stringResource(R.string.matchsearch_create_room_two_player),
                            colors = listOf(AppColors.player1, AppColors.player3),
                            selected = ui.selectedMode == GameMode.TWO_PLAYER,
                            modifier = Modifier.weight(1f),
                            onClick = { model.selectMode(GameMode.TWO_PLAYER) },
                        )
                        ModeChoice(
                            label = stringResource(R.string.matchsearch_create_room_four_player),
                            colors = listOf(AppColors.player1, AppColors.player2, AppColors.player4, AppColors.player3),
                            selected = ui.selectedMode == GameMode.FOUR_PLAYER,
                            modifier = Modifier.weight(1f),
                            onClick = { model.selectMode(GameMode.FOUR_PLAYER) },
                        )
                    }
                    Spacer(Modifier.height(Spacing.xl))
                    Text(
                        stringResource(R.string.matchsearch_create_room_player_count),
                        style = Typography.titleSmall,
                        color = AppColors.textSecondary,
                    )
                    Spacer(Modifier.height(Spacing.md))
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.sm)) {
                        // Draws one button per entry in ui.playerCounts, with enabled true so
                        // unselected counts are outlined. An empty list leaves the row blank.
                        ui.playerCounts.forEach { count ->
                            SegmentButton(
                                label = stringResource(R.string.matchsearch_create_room_players_format, count),
                                isSelected = ui.selectedPlayerCount == count,
                                modifier = Modifier.weight(1f),
                                enabled = true,
                                onClick = { model.selectPlayerCount(count) },
                            )
                        }
                    }
                    Spacer(Modifier.height(Spacing.bottomSpacing))
                    ALEPrimaryButton(
                        text = stringResource(
                            if (ui.isCreating) R.string.matchsearch_create_room_creating
                            else R.string.matchsearch_create_room_tab_create
                        ),
                        onClick = { model.startSearch() },
                        modifier = Modifier.fillMaxWidth(),
                        icon = { Icon(Icons.Default.Add, contentDescription = null) },
                        isLoading = ui.isCreating,
                    )
                }

                else -> WaitingLobby(
                    roomCode = ui.roomCode ?: "",
                    players = ui.players,
                    capacity = ui.capacity,
                    friends = if (ui.isGuest) emptyList() else ui.friends,
                    currentUserId = ui.myUserId,
                    onPlayerClick = { selectedPlayer = it },
                    onInviteFriend = { model.invite(it) },
                    onCopy = { ui.roomCode?.let { code -> clip.setText(AnnotatedString(code)) } },
                    onShare = { ui.roomCode?.let { code -> shareRoomCode(ctx, code, ui.gameType) } },
                    onCancelMatch = handleBack,
                )
            }

            // The error text sits under whichever body is showing, including the lobby and the
            // join form.
            ui.error?.let { error ->
                Spacer(Modifier.height(Spacing.lg))
                Text(error, style = Typography.bodySmall, color = AppColors.error)
            }
            Spacer(Modifier.height(Spacing.bottomSpacing))
        }
    }
}

/** A selectable card for a game mode, showing its label and the player colours it uses. */
@Composable
fun ModeChoice(label: String, colors: List<Color>, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // Selection changes three things together: the fill, the border colour and the label colour.
    // The label doubles as the accessibility description.
    ALESelectableCard(
        onClick = onClick,
        modifier = modifier.height(Dimens.modeCardHeight + Spacing.xxl),
        brush = HubBrushes.cardBrush,
        color = if (selected) AppColors.cardSelected else AppColors.card,
        shape = AppShapes.button,
        borderWidth = Dimens.hairline,
        borderColor = if (selected) AppColors.correct else AppColors.borderSubtle,
        contentDescription = label,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = label,
                style = Typography.labelLarge,
                color = if (selected) AppColors.textInverse else AppColors.textSecondary,
            )
            Spacer(Modifier.height(Spacing.xs))
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                // Draws one small circle per colour, in list order.
                colors.forEach { color ->
                    Box(Modifier.size(Spacing.sm).clip(CircleShape).background(color))
                }
            }
        }
    }
}

/**
 * Two-state pill used for tabs and player counts. Selection takes precedence over enabled when
 * picking the background, so selected and not enabled still gets the selected colour. enabled only
 * changes colours and the border, and the box stays clickable either way.
 */
@Composable
fun SegmentButton(
    label: String,
    isSelected: Boolean,
    modifier: Modifier,
    enabled: Boolean = false,
    onClick: () -> Unit,
) {
    val feedback = rememberClickFeedback()
    val shape = AppShapes.card
    val bg = when {
        isSelected -> AppColors.correct
        enabled -> AppColors.surface
        else -> AppColors.surfaceDisabled
    }
    // Only enabled, unselected buttons are outlined.
    val borderMod = if (enabled && !isSelected) Modifier.border(Dimens.border, AppColors.borderSubtle, shape) else Modifier
    Box(
        modifier = modifier
            .clip(shape)
            .background(bg)
            .then(borderMod)
            .clickable {
                // Runs the click feedback before the caller's action.
                feedback()
                onClick()
            }
            .padding(vertical = Spacing.sm),
        contentAlignment = Alignment.Center,
    ) {
        // maxLines 1 keeps the pills the same height when labels are long.
        Text(
            text = label,
            style = Typography.labelLarge,
            color = if (isSelected) AppColors.textInverse else AppColors.textSecondary,
            maxLines = 1,
        )
    }
}

/**
 * Renders the room code card, then one seat per unit of capacity, then friend suggestions and a
 * leave button. The room counts as full when players.size >= capacity. A capacity of 0 gives no
 * seats and a full room.
 */
@Composable
fun WaitingLobby(
    roomCode: String,
    players: List<LobbyPlayer>,
    capacity: Int,
    friends: List<InviteFriend>,
    currentUserId: String?,
    onPlayerClick: (InviteFriend) -> Unit,
    onInviteFriend: (InviteFriend) -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onCancelMatch: () -> Unit,
) {
    // Owned here and handed to RoomCodeCard. It survives recomposition but resets when the lobby
    // leaves composition.
    val copied = remember { mutableStateOf(false) }
    val roomFull = players.size >= capacity
    ALECard(modifier = Modifier.fillMaxWidth()) {
        RoomCodeCard(roomCode, onCopy, onShare, copied)
    }
    Spacer(Modifier.height(Spacing.lg))
    val compact = isCompactWidth()
    val hostLabel = stringResource(R.string.matchsearch_create_room_host)
    // One slot per seat; seats nobody has taken yet stay null.
    val slots = ArrayList<ArenaPlayer?>(capacity)
    // Players fill seats in list order, and getOrNull yields null past the end. Example: capacity
    // 4 with players A and B gives [A, B, null, null]. Players beyond capacity get no seat.
    for (index in 0 until capacity) {
        val player = players.getOrNull(index)
        val slot = if (player != null) {
            // A null currentUserId marks no seat as the user's own.
            val isMe = currentUserId != null && player.id == currentUserId
            // Only host players carry a badge, the localized host label.
            val badge = if (player.isHost) hostLabel else null
            ArenaPlayer(player.name, player.avatar, player.id, isMe, badge = badge)
        } else {
            null
        }
        slots.add(slot)
    }
    LobbyCard(modifier = Modifier.fillMaxWidth().clip(AppShapes.button)) {
        // LobbyPlayers receives both the seat list and the raw players list with capacity.
        LobbyPlayers(slots, roomFull, compact, players, capacity, currentUserId, onPlayerClick)
    }
    // Suggestions show only when there are friends to invite and a seat is still open.
    if (friends.isNotEmpty() && !roomFull) {
        Spacer(Modifier.height(Spacing.lg))
        ALECard(modifier = Modifier.fillMaxWidth()) {
            FriendSuggestions(friends, onInviteFriend)
        }
    }
    Spacer(Modifier.height(Spacing.xl))
    // Leaving goes through onCancelMatch, the screen's shared back handler.
    ALEPrimaryButton(
        text = stringResource(R.string.matchsearch_create_room_leave),
        onClick = onCancelMatch,
        modifier = Modifier.fillMaxWidth(),
        style = ALEButtonStyle.Secondary,
        height = Dimens.buttonHeightSmall,
    )
}
