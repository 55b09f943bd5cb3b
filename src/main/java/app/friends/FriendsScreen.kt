/*
 * Builds the friends screen from the view model's state flow and switches its body between search
 * results, a spinner on first load, and the lists of requests and friends. Two nullable holders,
 * menuFriend and challengeFriend, each show a bottom sheet while they are set, and setting them to
 * null closes it. The view model's effects are collected once per view model, and the collector
 * gets challengeFriend so that opening a room also closes the challenge sheet. Request and friend
 * rows read per-id fields of FriendsState to show busy state or to hide declined requests.
 * shareAppInvite tries WhatsApp first and falls back to the system chooser.
 */
package app.friends

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard
import app.ui.game.KwHeroHeader
import app.ui.game.KwSnackbarHost
import app.ui.game.KwSpinner
import app.ui.game.KwTextField
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.feature.friends.FriendsViewModel
import app.friends.Friend as FriendItem
import app.friends.FriendRequest as FriendRequest2

/**
 * The friends screen (route "friends"): search players and send a request, the requests to answer
 * (accept, or decline with Undo), the friends online and offline with their menu (play in a room,
 * remove, block) and their challenge sheet (a game and 2 or 4 seats), the invite card. The view
 * model refreshes the lists every 12 s while it lives. [onBack] opens a room with a friend, by id;
 * [onNavigateToRoom] opens the room a challenge asks for.
 */
@Composable
internal fun FriendsScreen(
    onBack: (String) -> Any,
    onNavigateToRoom: (InviteRequest) -> Any,
    viewModel: FriendsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Reading state.value inside a composable recomposes it whenever the view model publishes a
    // new FriendsState.
    val state = viewModel.container.stateFlow.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // rememberSaveable keeps the search text across configuration changes, while the two sheet
    // holders below use plain remember and start closed again.
    val query = rememberSaveable { StateInitializers.emptyTextState() }
    val menuFriend = remember { mutableStateOf<FriendItem?>(null) }
    val challengeFriend = remember { mutableStateOf<FriendItem?>(null) }
    // A plain HashSet, not snapshot state, so adding a row key causes no recomposition; it lasts
    // as long as this composition and lets enterOnce fade each row in only the first time.
    val seen = remember { HashSet<String>() }
    // Keyed on the view model, so collection starts once and restarts only for a new view model
    // instance; the lambda casts what it receives to InviteRequest before calling
    // onNavigateToRoom.
    LaunchedEffect(viewModel) {
        SideEffectCollector(viewModel, context, { onNavigateToRoom(it as InviteRequest) }, scope, challengeFriend, snackbar)(this)
    }
    Scaffold(snackbarHost = { KwSnackbarHost(snackbar, Modifier) }, containerColor = AppColors.background) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            KwHeroHeader(stringResource(R.string.screen_friends_title))
            Row(Modifier.padding(Spacing.lg), verticalAlignment = Alignment.CenterVertically) {
                // Each keystroke stores the text and calls searchUsers with it; nothing here waits
                // between keystrokes.
                KwTextField(
                    query.value, { query.value = it; viewModel.searchUsers(it) },
                    stringResource(R.string.friends_search_hint), Modifier.weight(1f), Icons.Rounded.Search,
                )
                // The clear button resets both the field and the search, passing the empty string
                // to searchUsers.
                if (query.value.isNotEmpty()) {
                    IconButton({ query.value = ""; viewModel.searchUsers("") }) { CloseIconLambda.Instance() }
                }
            }
            // Results need non-blank text, but the clear button needs only non-empty text: a query
            // of two spaces shows the clear button together with the normal lists.
            if (query.value.isNotBlank()) {
                SearchResults(state.value.searchResults, state.value.actionInFlight, viewModel::sendFriendRequest)
            } else if (state.value.isLoading && state.value.friends.isEmpty()) {
                // The full-screen spinner appears only before any friends exist; a reload that
                // runs while friends are already shown keeps the lists on screen.
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { KwSpinner() }
            } else {
                FriendsLists(state, viewModel, menuFriend, challengeFriend, seen, context)
            }
        }
    }
    // onBack is passed as the menu's play action, so it receives the friend's id.
    menuFriend.value?.let { friend -> FriendMenu(friend, viewModel, menuFriend, onBack) }
    challengeFriend.value?.let { friend ->
        val options = remember {
            // Remembered inside the let block, so the options are computed again each time the
            // sheet opens. Each live game keeps only its 2 and 4 seat counts, falling back to [2]:
            // seats [2, 3, 4] give [2, 4], and [3] gives [2].
            GameType.entries.filter { it.live }.map { game ->
                Option(game, game.onlineSeats.filter { it == 2 || it == 4 }.ifEmpty { listOf(2) })
            }
        }
        // Keyed on friend.id, so challenging a different friend starts with fresh selection and
        // seat holders; the selection holds a game id that is matched against the options below.
        val selectedId = remember(friend.id) { ListSupplierLambda(options, 0)() as MutableState<String> }
        val seats = remember(friend.id) { StateInitializers.twoIntState() }
        // An id that matches no option falls back to the first live game.
        val option = options.firstOrNull { it.game.id == selectedId.value } ?: options.first()
        // Dismissing the sheet clears challengeFriend, which removes this whole block from the
        // composition.
        KwBottomSheet({ challengeFriend.value = null }) {
            Column(Modifier.padding(horizontal = Spacing.lg)) {
                with(InviteSheetContent(friend.displayName, option, options, selectedId, seats, InviteToGameAction(viewModel, friend, challengeFriend))) {
                    Content()
                }
            }
        }
    }
}

/** The requests, then the friends online and offline, then the invite card. */
@Composable
private fun FriendsLists(
    state: State<FriendsState>,
    viewModel: FriendsViewModel,
    menuFriend: MutableState<FriendItem?>,
    challengeFriend: MutableState<FriendItem?>,
    seen: HashSet<String>,
    context: Context,
) {
    // Declined requests whose id is in rejectPendingIds are hidden at once; FriendsStateReducer
    // kind 11 removes the id again, and that brings the request back.
    val requests = state.value.pendingRequests.filter { it.id !in state.value.rejectPendingIds }
    // Filtering keeps the friends' order from the state within both the online and the offline
    // lists.
    val online = ArrayList(state.value.friends.filter { it.isOnline })
    val offline = ArrayList(state.value.friends.filterNot { it.isOnline })
    LazyColumn(contentPadding = PaddingValues(horizontal = Spacing.lg), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        if (requests.isNotEmpty()) {
            // The count covers only the visible requests: 3 pending with 1 just declined shows
            // "(2)".
            item("hdr_requests") { SectionHeader("${stringResource(R.string.pending_requests)} (${requests.size})") }
            // The "req_" prefix keeps request keys apart from other keys in the same list, such as
            // "hdr_requests". Actions 0 and 1 fill the card's accept and reject slots, in that
            // order.
            items(requests, key = { "req_" + it.id }) { request ->
                FriendRequestCard(
                    request, RequestActionLambda(viewModel, request, 0), RequestActionLambda(viewModel, request, 1),
                    request.id in state.value.processingRequestIds,
                )
            }
        }
        // FriendsListContent adds the online and offline friends and the rest of the list to this
        // same LazyListScope.
        FriendsListContent(online, offline, state, seen, true, menuFriend, challengeFriend, context)(this)
    }
}

/** Search results: each player with "Add friend", or a note once asked or already friends. */
@Composable
private fun SearchResults(results: List<SearchUser>, inFlight: String?, onAdd: (String) -> Unit) {
    LazyColumn(contentPadding = PaddingValues(horizontal = Spacing.lg), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        // Rows are keyed by user id, so a row keeps its state when the results are reordered.
        items(results, key = { it.id }) { user ->
            KwCard(Modifier.fillMaxWidth(), Spacing.md) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    KwAvatar(user.avatarUrl, user.displayName, fallbackKey = user.id, size = Dimens.avatarSize)
                    Spacer(Modifier.width(Spacing.md))
                    Text(user.displayName, Modifier.weight(1f), color = AppColors.textPrimary, style = Typography.body)
                    // isFriend is checked before requestSent; only a user with neither flag gets
                    // the add button.
                    when {
                        user.isFriend -> Text(stringResource(R.string.my_friends), color = AppColors.textSecondary, style = Typography.caption)
                        user.requestSent -> Text(stringResource(R.string.friends_request_sent), color = AppColors.textSecondary, style = Typography.caption)
                        else -> ChunkyButton(
                            stringResource(R.string.add_friend_confirm), { onAdd(user.id) },
                            style = ButtonStyle.Primary, loading = inFlight == user.id, height = Dimens.buttonHeight,
                        )
                    }
                }
            }
        }
    }
}

/** A friend's menu: play in a room together, remove, block. */
@Composable
private fun FriendMenu(friend: FriendItem, viewModel: FriendsViewModel, menuFriend: MutableState<FriendItem?>, onPlay: (String) -> Any) {
    KwBottomSheet({ menuFriend.value = null }) {
        Column(Modifier.padding(Spacing.lg), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
            Text(friend.displayName, color = AppColors.textPrimary, style = Typography.title)
            // Clears menuFriend first so the sheet closes before the room opens.
            ChunkyButton(stringResource(R.string.mode_play_friend), { menuFriend.value = null; onPlay(friend.id) }, Modifier.fillMaxWidth(), ButtonStyle.Primary)
            // Kinds 0 and 1 of FriendActionLambda back the remove and block buttons; both get
            // menuFriend as well as the friend.
            ChunkyButton(stringResource(R.string.remove_friend), FriendActionLambda(viewModel, friend, menuFriend, 0), Modifier.fillMaxWidth(), ButtonStyle.Secondary)
            ChunkyButton(stringResource(R.string.block), FriendActionLambda(viewModel, friend, menuFriend, 1), Modifier.fillMaxWidth(), ButtonStyle.Danger)
        }
    }
}

/** A section's title in the friends list. */
@Composable
internal fun SectionHeader(text: String) {
    Text(text, Modifier.padding(top = Spacing.md), color = AppColors.textSecondary, style = Typography.caption)
}

/**
 * A friend: avatar, name, online or offline; the challenge button ([onChallenge]) and the menu
 * ([onOfferUndoReject]). [listState] is the screen's state: the card is busy while an action on
 * this friend is in flight.
 */
@Composable
internal fun FriendCard(
    friend: FriendItem,
    listState: State<Any>,
    onOfferUndoReject: () -> Unit,
    onChallenge: () -> Unit,
    modifier: Modifier,
) {
    // A state value that is not a FriendsState counts as not busy.
    val busy = (listState.value as? FriendsState)?.actionInFlight == friend.id
    KwCard(modifier.fillMaxWidth(), Spacing.md) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            KwAvatar(friend.avatarUrl, friend.displayName, fallbackKey = friend.id, size = Dimens.avatarSize)
            Spacer(Modifier.width(Spacing.md))
            Column(Modifier.weight(1f)) {
                Text(friend.displayName, color = AppColors.textPrimary, style = Typography.body)
                Text(
                    stringResource(if (friend.isOnline) R.string.chip_online else R.string.chip_offline),
                    color = if (friend.isOnline) AppColors.accent else AppColors.textSecondary,
                    style = Typography.caption,
                )
            }
            // While an action on this friend is in flight, a spinner replaces both buttons, so no
            // second action can start on the same friend.
            if (busy) {
                KwSpinner()
            } else {
                IconButton(onChallenge) {
                    Icon(Icons.Rounded.SportsEsports, stringResource(R.string.friends_send_challenge), tint = AppColors.accent)
                }
                // The more-menu button calls onOfferUndoReject.
                IconButton(onOfferUndoReject) { MoreMenuIconComposable() }
            }
        }
    }
}

/** A request to answer: [onAccept] or [onReject]; busy while [processing]. */
@Composable
internal fun FriendRequestCard(request: FriendRequest2, onAccept: () -> Unit, onReject: () -> Unit, processing: Boolean) {
    KwCard(Modifier.fillMaxWidth(), Spacing.md) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            KwAvatar(request.avatarUrl, request.displayName, fallbackKey = request.id, size = Dimens.avatarSize)
            Spacer(Modifier.width(Spacing.md))
            Text(request.displayName, Modifier.weight(1f), color = AppColors.textPrimary, style = Typography.body)
        }
        Spacer(Modifier.width(Spacing.md))
        Row(Modifier.padding(top = Spacing.md), horizontalArrangement = Arrangement.spacedBy(Spacing.md)) {
            // Accept shows its loading spinner while the request is processing, and decline is
            // disabled for the same time, so one request gets one answer at a time.
            ChunkyButton(stringResource(R.string.buddy_accept), onAccept, Modifier.weight(1f), ButtonStyle.Play, loading = processing, height = Dimens.buttonHeight)
            ChunkyButton(stringResource(R.string.buddy_decline), onReject, Modifier.weight(1f), ButtonStyle.Secondary, enabled = !processing, height = Dimens.buttonHeight)
        }
    }
}

/** The card that invites friends to the app through WhatsApp ([onClick]). */
@Composable
internal fun WhatsAppInviteCard(onClick: () -> Unit, modifier: Modifier) {
    // The whole card and its button both call onClick.
    KwCard(modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Text(stringResource(R.string.friends_invite_card_title), color = AppColors.textPrimary, style = Typography.title)
        ChunkyButton(stringResource(R.string.friends_invite_whatsapp), onClick, Modifier.fillMaxWidth().padding(top = Spacing.md), ButtonStyle.Success)
    }
}

/** Shares the app's invite text with its link, in WhatsApp where it is installed, else through the chooser. */
internal fun shareAppInvite(context: Context) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_message, "https://gamehub.example"))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        // Sends a copy of the intent aimed at WhatsApp; if WhatsApp is not installed,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(Intent(send).setPackage("com.whatsapp"))
    } catch (e: ActivityNotFoundException) {
        // The chooser wraps the intent with no package set and gets the new-task flag again, since
        // createChooser returns a new Intent.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
