/*
 * Builds the home tab in Jetpack Compose from a HomeViewModel. The screen reads its UI state from
 * the view model's container state flow, sends user actions back as HomeIntent values through
 * dispatch, and turns one-off side effects into toasts, navigation and confetti. A lifecycle
 * observer re-checks notification permission and reloads engagement data on each resume. Content
 * runs top to bottom in one scroll column: optional notification banner, hero, requests and
 * invites, then either the guest streak nudge or challenges plus starter quest, the game grid and,
 * for signed-in users, the month summary. Overlays and sheets are drawn above that column, and the
 * smaller composables render the request card, a bell with a count badge and one request row.
 */
package app.home

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsTopHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import app.quest.Burst
import app.quest.NotificationBanner
import app.quest.QuestNode
import app.quest.StarterQuestCard
import app.quest.StarterQuestState2
import app.quest.challengesSection
import app.quest.confettiOverlay
import app.quest.guestStreakNudge
import app.quest.guestStreakSheet
import app.quest.needsNotificationPermission
import app.quest.performConfettiHaptic
import app.quest.streakCelebration
import app.quest.thisMonthCard
import app.difficulty.GameCatalogGrid
import app.ui.game.KwHero as kwHero
import app.ui.game.StatusBarScrim as statusBarScrim
import app.ui.game.rememberReduceMotion
import app.ui.game.RequestActionRow
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.GameType
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.feature.home.HomeViewModel
import app.ui.game.KwCard
import app.ui.game.RoundIconButton
import com.zalritec.khelwala.core.model.GameInvite as RequestEntry
import com.zalritec.khelwala.core.model.FriendRequest as FriendRequest2

/**
 * Stateful entry point for the home tab. Callbacks hand navigation and per-invite actions to the
 * caller, and everything else goes through viewModel. viewModel defaults to the instance scoped to
 * the current owner, so a caller can pass its own.
 */
@Composable
fun HomeScreen(
    navRouteHandler: (Any?) -> Any,
    onInviteClick: (inboxId: String) -> Unit,
    onPlayClick:   (inboxId: String) -> Unit,
    onAddFriendClick: () -> Unit,
    onDismiss: (inboxId: String) -> Unit,
    onGameClick: (gameType: String) -> Unit,
    showBadge: Boolean,
    onShareClick: () -> Unit,
    helpIconRes: Int,
    onHelpClick: () -> Unit,
    onGuestSignIn: () -> Unit,
    onFriendsClick: () -> Unit,
    onNavigate: () -> Unit,
    viewModel: HomeViewModel = viewModel(),
) {
    // collectAsState recomposes the screen whenever the container publishes a new state, and every
    // section below reads from this one snapshot.
    val state by viewModel.container.stateFlow.collectAsState()
    val ctx = LocalContext.current
    val reduceMotion = rememberReduceMotion()

    // Notification-permission banner. Re-checked on every resume so the
    // banner clears itself once the user grants the permission.
    var notifPermissionNeeded by remember { mutableStateOf(needsNotificationPermission(ctx)) }
    // Tracks open state for the guest "streaks" bottom sheet.
    var showGuestStreakSheet by remember { mutableStateOf(false) }
    // Claims sent to the server and still waiting for their result.
    val pendingClaims = remember { LinkedHashMap<Any, Boolean>() }
    // Current confetti burst, where null draws nothing. It is set from the CompleteStarterQuest
    // side effect using the origin and XP that effect carries.
    var confetti by remember { mutableStateOf<Burst?>(null) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer moves to a new owner if that changes.
    // onDispose unregisters it, so a screen that has left composition gets no more resume events.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Recomputed because the user may have granted or revoked the permission in system
                // settings while away. The banner condition below reads this value.
                notifPermissionNeeded = needsNotificationPermission(ctx)
                // Refreshes challenge and engagement data on every return to the screen.
                viewModel.dispatch(HomeIntent.LoadEngagement)
            }
        }
        // Adding an observer to a lifecycle that is already resumed replays events up to
        // ON_RESUME. The resume branch therefore also runs when the screen first appears, not only
        // when it returns to the foreground.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Keyed on Unit, so one collector runs for the whole time HomeScreen is in composition and is
    // cancelled when it leaves. Effects not listed fall through to else and are ignored here.
    LaunchedEffect(Unit) {
        viewModel.container.sideEffectFlow.collect { sfx ->
            when (sfx) {
                is HomeSideEffect.AcceptInviteFailed -> {
                    // A blank or whitespace-only message falls back to the generic server-error
                    // string, so the toast never shows empty text.
                    Toast.makeText(ctx, sfx.message.ifBlank { ctx.getString(R.string.server_error_no_message) }, Toast.LENGTH_SHORT).show()
                }
                is HomeSideEffect.NavigateToOnline -> sfx.inboxId.let(onInviteClick)
                is HomeSideEffect.NavigateToMatch2 -> {
                    // Copies gameType and matchId from the effect into a route object, then hands
                    // it to the route handler together with onNavigate.
                    val copy = NavigateToMatch2(gameType = sfx.gameType, matchId = sfx.matchId)
                    navRouteHandler.navigate(copy, onNavigate = onNavigate)
                }
                is HomeSideEffect.NavigateToMatch -> {
                    // Same as the branch above, but the route also carries the effect's state
                    // field.
                    val copy = NavigateToMatch(gameType = sfx.gameType, state = sfx.state, matchId = sfx.matchId)
                    navRouteHandler.navigate(copy, onNavigate = onNavigate)
                }
                is HomeSideEffect.PlayEngagement -> {
                    onPlayClick(sfx.inboxId)
                }
                is HomeSideEffect.DismissInvite -> {
                    onDismiss(sfx.inboxId)
                }
                is HomeSideEffect.ClaimFinished -> pendingClaims.remove(sfx.claimId)
                is HomeSideEffect.CompleteStarterQuest -> confetti = Burst(origin = sfx.origin, xp = sfx.xp)
                else -> Unit
            }
        }
    }

    val scrollState = rememberScrollState()

    // Evaluated during composition. The banner appears only when permission is missing and the
    // snooze deadline in state has passed. Example: with a snooze until 5_000 ms and a current
    // time of 4_000 ms, the banner is hidden. The time check runs again only on the next
    // recomposition.
    val showNotifBanner = notifPermissionNeeded &&
        System.currentTimeMillis() >= state.notifBannerSnoozeUntil
    // The banner block already reserves the status-bar height, so the hero
    // consumes that inset instead of applying it a second time.
    val heroModifier =
        if (showNotifBanner) Modifier.consumeWindowInsets(WindowInsets.statusBars)
        else Modifier

    // One scroll container, with the status-bar scrim overlaid on top.
    Box(Modifier.fillMaxSize()) {
        // verticalScroll on this column makes the banner, hero and sections scroll as one unit.
        // The scrim below also reads scrollState.
        Column(
            Modifier.fillMaxSize().verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
        ) {
            if (showNotifBanner) {
                // The statusBand background reaches up behind the status bar, because the spacer
                // inside takes that inset's height at the top of this column.
                Column(
                    Modifier.fillMaxWidth().background(AppColors.statusBand),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // Keeps the banner below the status bar.
                    Spacer(
                        Modifier.fillMaxWidth().windowInsetsTopHeight(
                            WindowInsets.statusBars
                        )
                    )
                    // Dismissing re-checks the permission rather than forcing false, so the banner
                    // stays up unless permission is now granted. Postpone and skip-forever go to
                    // the view model, which feeds notifBannerSnoozeUntil back through state.
                    NotificationBanner(
                        visible = notifPermissionNeeded,
                        onDismissNow = { notifPermissionNeeded = needsNotificationPermission(ctx) },
                        notifBannerSnoozeUntil = state.notifBannerSnoozeUntil,
                        notifPermissionAsked = state.notifPermissionAsked,
                        reduceMotion = reduceMotion,
                        onPostpone = { viewModel.dispatch(HomeIntent.SnoozeNotifBanner) },
                        onSkipForever = { viewModel.dispatch(HomeIntent.DisableNotifBanner) },
                    )
                }
            }
            kwHero(modifier = heroModifier) {
                // openDetailsSheet only flips local state. The sheet itself also requires
                // state.isGuest further down.
                HeroSection(
                    showBadge = showBadge,
                    state = state,
                    onFriendsClick = onFriendsClick,
                    reduceMotion = reduceMotion,
                    openDetailsSheet = { showGuestStreakSheet = true },
                    onShareClick = onShareClick,
                    onHelpClick = onHelpClick,
                    helpIconRes = helpIconRes,
                )
            }
            Column(
                Modifier.padding(horizontal = Spacing.screenHorizontal),
                verticalArrangement = Arrangement.Top
            ) {
                Spacer(Modifier.height(Spacing.heroGap))
                // When both lists are empty, the card and its trailing gap are both skipped, so no
                // empty card or stray space appears.
                if (state.friendRequests.isNotEmpty() || state.gameInvites.isNotEmpty()) {
                    RequestsAndInvitesSection(
                        gameInvites = state.gameInvites,
                        friendRequests = state.friendRequests,
                        onAcceptInvite = { viewModel.dispatch(HomeIntent.AcceptInvite(it)) },
                        onDeclineInvite = { viewModel.dispatch(HomeIntent.DeclineInvite(it)) },
                        onAcceptFriend = { viewModel.dispatch(HomeIntent.AcceptRequest(it)) },
                        onDeclineFriend = { viewModel.dispatch(HomeIntent.DeclineRequest(it)) },
                    )
                    Spacer(Modifier.height(Spacing.sectionGap))
                }
                // Guests get a streak nudge in place of the challenge hub.
                if (state.isGuest) {
                    guestStreakNudge(
                        streakGoal = state.streakGoal,
                        reduceMotion = reduceMotion,
                        onSignIn = onGuestSignIn,
                    )
                    Spacer(Modifier.height(Spacing.sectionGap))
                } else {
                    // Engagement may be null, in which case challengesSection gets null challenges
                    // and relies on the loading and error flags.
                    val challengeView: Engagement? = state.engagement
                    // Each claim records its id in pendingClaims before dispatching, and the
                    // ClaimFinished side effect removes that id again. pendingClaims is a plain
                    // map rather than Compose state, so changing it does not trigger
                    // recomposition.
                    challengesSection(
                        ch = challengeView?.challenges,
                        loading = state.engagementLoading,
                        error = state.engagementError,
                        tab = state.challengeTab,
                        claiming = state.claiming,
                        reduceMotion = reduceMotion,
                        onTabSelect = { viewModel.dispatch(HomeIntent.SelectChallengeTab(it)) },
                        onClaim = { claimId ->
                            pendingClaims[claimId] = true
                            viewModel.dispatch(HomeIntent.ClaimEngagementReward(claimId))
                        },
                        onRetry = { viewModel.dispatch(HomeIntent.LoadEngagement) },
                    )
                    Spacer(Modifier.height(Spacing.sectionGap))

                    // -------- Starter quest --------
                    val sq = challengeView?.starterQuest
                    // Shown until claimed, and kept while the reward reveal is open.
                    if (sq != null && (!sq.claimed || state.starterQuestOpened)) {
                        // Up to three won games, topped up to three with games not
                        // yet won; the open ones come first.
                        val allKeys = GameType.catalog.map { it.id }
                        // distinct drops repeated wins and take(3) caps them at three.
                        val dealt = sq.wonGames.distinct().take(3)
                        // Catalog games not yet won fill the remaining slots in catalog order.
                        // Example: wonGames [a, a, b] gives dealt [a, b], so nodes are one open
                        // node for the first other catalog id, followed by a and b as won. With
                        // three or more distinct wins, take(0) adds no open nodes.
                        val nodes = allKeys.filter { it !in dealt }.take(3 - dealt.size)
                            .map { QuestNode(it, false) } + dealt.map { QuestNode(it, true) }
                        // serverComplete and claimed come straight from the server quest. punched
                        // follows starterQuestOpened, the same flag that keeps the card visible
                        // after it is claimed.
                        StarterQuestCard(
                            quest = StarterQuestState2(
                                nodes = nodes,
                                serverComplete = sq.complete,
                                claimed = sq.claimed,
                            ),
                            reduceMotion = reduceMotion,
                            onOpenGame = onGameClick,
                            onClaim = { claimId ->
                                pendingClaims[claimId] = true
                                viewModel.dispatch(HomeIntent.ClaimStarterQuest(claimId))
                            },
                            claiming = state.starterQuestClaiming,
                            punched = state.starterQuestOpened,
                        )
                        if (state.starterQuestOpened) {
                            // Runs once each time this branch enters composition.
                            // StarterQuestRevealed is therefore dispatched once per reveal, not on
                            // every recomposition.
                            LaunchedEffect(Unit) {
                                viewModel.dispatch(HomeIntent.StarterQuestRevealed)
                            }
                        }
                        Spacer(Modifier.height(Spacing.sectionGap))
                    }
                }

                // -------- Play any game instantly --------
                Text(
                    text = stringResource(
                        R.string.home_casual_grid_heading,
                    ),
                    color = AppColors.textPrimary,
                    style = Typography.sectionTitle,
                )
                Spacer(Modifier.height(Spacing.itemGap))
                // The grid hands back a catalog entry, and only its id goes to onGameClick. The
                // starter quest card receives that same callback directly.
                GameCatalogGrid(onOpenGame = { onGameClick(it.id) })

                // -------- This month summary --------
                val month = state.engagement?.month
                    ?.takeUnless { state.isGuest }
                // month is null for guests, through takeUnless, and whenever engagement or its
                // month is missing. In that case both the card and its leading gap are skipped.
                if (month != null) {
                    Spacer(Modifier.height(Spacing.sectionGap))
                    thisMonthCard(summary = month, reduceMotion = reduceMotion)
                }
                Spacer(Modifier.height(Spacing.bottomGap))
            }
        }  // /Column(scroll)

        // Status-bar scrim once the content has scrolled.
        statusBarScrim(visible = scrollState.value > 0)

        // Starter-quest reveal confetti.
        confettiOverlay(
            burst = confetti,
            reduceMotion = reduceMotion,
            onFinished = { performConfettiHaptic(ctx) },
        )
    } // /Box

    // "Why a streak" sheet (opened by the fire pill). Guest-only.
    if (showGuestStreakSheet && state.isGuest) {
        // Both flags must hold. If state stops marking the user as a guest, the sheet disappears
        // even while the local flag is true. onDismiss clears the local flag.
        guestStreakSheet(
            streakGoal = state.streakGoal,
            reduceMotion = reduceMotion,
            onSignIn = onGuestSignIn,
            onDismiss = { showGuestStreakSheet = false },
        )
    }

    // Streak-extension celebration for the day number in the state.
    state.celebrateStreak?.let { n ->
        streakCelebration(
            streakDay = n,
            reduceMotion = reduceMotion,
            onAck = { viewModel.dispatch(HomeIntent.AckStreakCelebration) },
        )
    }
}

/**
 * Wraps the invite and friend-request lists in a full-width card. Each list and callback is
 * forwarded unchanged to ConfettiLayout.
 */
@Composable
fun RequestsAndInvitesSection(
    gameInvites: List<RequestEntry>,
    friendRequests: List<FriendRequest2>,
    onAcceptInvite: (RequestEntry) -> Unit,
    onDeclineInvite: (RequestEntry) -> Unit,
    onAcceptFriend:  (FriendRequest2) -> Unit,
    onDeclineFriend: (FriendRequest2) -> Unit,
) {
    KwCard(
        modifier = Modifier.fillMaxWidth(),
        padding = Spacing.sectionGap,
    ) {
        // Arguments are positional, in the order invites, requests, accept invite, decline invite,
        // accept friend, decline friend. Swapping two callbacks of the same type would still
        // compile but would wire the wrong action.
        ConfettiLayout(
            gameInvites,
            friendRequests,
            { onAcceptInvite(it) },
            { inv -> onDeclineInvite(inv) },
            { onAcceptFriend(it) },
            { onDeclineFriend(it) },
        )
    }
}

/**
 * Bell button with a pill badge at its top-end corner. count is also formatted into the button's
 * content description.
 */
@Composable
fun NotificationBell(count: Int = 0, onClick: () -> Unit) {
    Box {
        RoundIconButton(
            icon = Icons.Rounded.Notifications,
            contentDescription = stringResource(R.string.home_notifications_cd, count),
            onClick = onClick,
        )
        // A count of zero or below shows no badge at all.
        if (count > 0) {
            // The badge is declared after the button inside the Box, so it is drawn over it.
            // align(TopEnd) pins the badge to the button's corner.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(AppShapes.pill)
                    .background(AppColors.badge)
                    .padding(horizontal = Spacing.tight + Spacing.hairline),
            ) {
                // Counts above 99 are capped in the label. For example, 150 shows 99+, while 42
                // shows 42.
                Text(
                    text = if (count > 99) "99+" else count.toString(),
                    color = AppColors.onBadge,
                    style = Typography.badgeLabel,
                )
            }
        }
    }
}

/**
 * Adapts a primary/secondary pair of actions to RequestActionRow. Primary maps to accept and
 * secondary to reject, and the row is drawn with no avatar image or badge. A top padding spaces
 * rows that are stacked in a list.
 */
@Composable
fun RequestRow(
    name: String,
    subtitle: String,
    primaryLabel: String,
    primaryDescription: String,
    secondaryLabel: String,
    secondaryDescription: String,
    onPrimaryClick: () -> Unit,
    onSecondaryClick: () -> Unit,
    primaryIcon: ImageVector = Icons.Rounded.Check,
) {
    // isBlank covers both empty and whitespace-only names. For example, a name of two spaces shows
    // the home_someone string resource instead.
    val displayName = if (name.isBlank()) stringResource(R.string.home_someone) else name
    RequestActionRow(
        name = displayName,
        avatarUrl = null,
        avatarBadge = null,
        subtitle = subtitle,
        acceptDescription = primaryDescription,
        rejectDescription = secondaryDescription,
        onAccept = onPrimaryClick,
        onReject = onSecondaryClick,
        modifier = Modifier.padding(top = Spacing.itemGap),
        acceptIcon = primaryIcon,
    )
}
