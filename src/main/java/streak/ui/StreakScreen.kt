/*
 * Builds the streak screen in Compose: a hero header with a share action, a tab strip showing the
 * current and best counts, and an animated switch between the You and Buddy tab bodies. The screen
 * collects the view model's state and keeps the chosen tab across recreation. It also starts one
 * event collector for its lifetime and hands it the context, the burst state and the tap origins
 * that milestone claims record. The You tab stacks the calendar, milestones, shields and, when
 * editable, a goal row in cards. The Buddy tab shows a spinner, an error with retry, or the invite
 * and buddy lists with a picker sheet.
 */
package streak.ui

import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel
import app.quest.Burst
import app.ui.fx.ClaimBurst
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.KwAvatar
import app.ui.game.KwBottomSheet
import app.ui.game.KwCard
import app.ui.game.KwHeroHeader
import app.ui.game.RoundIconButton
import app.ui.game.rememberReduceMotion
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.Friend
import com.zalritec.khelwala.domain.repository.Buddy
import com.zalritec.khelwala.domain.repository.Engagement
import com.zalritec.khelwala.domain.repository.MonthSummary
import com.zalritec.khelwala.domain.repository.Streak
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.launch

/**
 * The streak screen (route `streak?tab=`): the You tab (calendar, milestones with claim, shields,
 * goal) and the Buddy tab (pick a buddy, accept or decline an invite, remove). [initialTab] 1 opens
 * the Buddy tab; [onNavigateToFriends] opens the goal picker.
 */
@Composable
fun streakScreen(
    onBack: () -> Unit,
    onNavigateToFriends: () -> Unit,
    initialTab: Int,
    viewModel: StreakViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState = viewModel.state.collectAsState()
    // rememberSaveable keeps the tab index across recreation, and initialTab seeds it only on
    // first composition, so a later initialTab value does not move the tab.
    val tab = rememberSaveable { MutableIntStateProvider(initialTab)() }
    // Tap origins of the milestone claims, by claim key; the reward burst starts there.
    val origins = remember { mutableMapOf<String, Offset>() }
    // A null value means no reward burst is showing; the event collector receives this state and
    // can change it.
    val burst = remember { mutableStateOf<Burst?>(null) }
    // Keyed on Unit, the collector starts once when the screen enters composition and is cancelled
    // when it leaves; a different viewModel instance would not restart it.
    LaunchedEffect(Unit) { StreakEventCollectorCoroutine(viewModel, origins, context, burst) }
    // Keyed on viewModel only, so a new onNavigateToFriends lambda passed on recomposition is not
    // picked up; uiState goes in as the State object, so the content still reads the latest value.
    val content = remember(viewModel) { StreakContent(true, onNavigateToFriends, uiState, origins, viewModel) }
    // The streak is null until the engagement loads; until then the share button is hidden and the
    // tab strip shows 0 for both counts.
    val streak = uiState.value.engagement?.streak
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        KwHeroHeader(stringResource(R.string.streak_title), onBack) {
            if (streak != null) {
                RoundIconButton(Icons.Rounded.Share, stringResource(R.string.streak_share), {
                    // shareStreakCard suspends while the card is written on the IO dispatcher, so
                    // it runs in the screen's scope; leaving the screen cancels a share that has
                    // not reached the chooser.
                    scope.launch { shareStreakCard(context, streak.current) }
                })
            }
        }
        BoxWithConstraints(Modifier.fillMaxWidth().padding(Spacing.lg)) {
            // The incoming invite count comes from the same state snapshot, so it updates whenever
            // invites arrive or are answered.
            StreakTabsContent(
                tab.value, streak?.current ?: 0, streak?.best ?: 0, {}, { tab.value = it },
                uiState.value.incomingBuddies.size,
            )
        }
        // weight(1f) gives the tab body the height left under the header and the strip; the
        // content object picks which tab to draw from target.
        AnimatedContent(tab.value, Modifier.weight(1f), label = "streakTab") { target ->
            with(content) { invoke(target) }
        }
    }
}

/** The You tab: this month's calendar, the milestones (claim), the freezes and the goal. */
@Composable
internal fun youTab(
    engagement: Engagement,
    goal: Int,
    claiming: Set<String>,
    editable: Boolean,
    onEditGoal: () -> Unit,
    onClaim: ClaimBurst,
) {
    // Read once here and passed to the milestones card, so the card can follow the system's
    // reduced-motion setting.
    val reduceMotion = rememberReduceMotion()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
        verticalArrangement = Arrangement.spacedBy(Spacing.lg),
    ) {
        // The month's label is passed separately; CalendarCard copies it into the summary before
        // drawing.
        KwCard(Modifier.fillMaxWidth()) { CalendarCard(engagement.month, engagement.month.label, engagement.streak) }
        KwCard(Modifier.fillMaxWidth()) { MilestonesCardContent(engagement.streak, reduceMotion, claiming, onClaim).invoke(this) }
        KwCard(Modifier.fillMaxWidth()) { with(ShieldsCardContent(engagement.streak)) { invoke() } }
        // A read-only view (editable false) shows only the calendar, milestones and shields, with
        // no goal row.
        if (editable) {
            KwCard(Modifier.fillMaxWidth()) { GoalRowContent(goal, onEditGoal, engagement.streak.current)(this) }
        }
        // The trailing spacer keeps the last card clear of the bottom edge when scrolled to the
        // end.
        Spacer(Modifier.height(Spacing.lg))
    }
}

/**
 * The Buddy tab: invites to answer, the buddies (remove), invites sent, and a button that opens the
 * friend picker. [onRespond] invites a friend, [onWager] accepts an invite, [onRemove] declines or
 * removes; [onRetry] reloads a list that failed.
 */
@Composable
internal fun buddyTab(
    uiState: StreakUiState,
    onRespond: (String) -> Unit,
    onWager: (String) -> Unit,
    onRemove: (String) -> Unit,
    onRetry: () -> Unit,
) {
    val context = LocalContext.current
    val buddies = uiState.buddies
    // A null list means the buddies have not loaded: buddiesError chooses the retry message over
    // the spinner, and the return skips the lists and the picker entirely.
    if (buddies == null) {
        if (uiState.buddiesError) {
            centerMessage(stringResource(R.string.buddy_error_generic), stringResource(R.string.action_retry), onRetry)
        } else {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { app.ui.game.KwSpinner() }
        }
        return
    }
    // This flag is declared after the early return, so it only lives while the list is loaded; a
    // reload that sets buddies back to null drops an open picker.
    val pickingBuddy = remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = Spacing.lg),
        verticalArrangement = Arrangement.spacedBy(Spacing.md),
    ) {
        // Incoming invites come first: accepting calls onWager with the buddy's id, the row shows
        // busy while that id is in buddyBusy, and BuddyClickAction wraps onRemove for declining.
        uiState.incomingBuddies.forEach { b ->
            KwCard(Modifier.fillMaxWidth()) {
                IncomingRowContent(b, b.name, { onWager(b.id) }, b.id in uiState.buddyBusy, BuddyClickAction(onRemove, b, 1))(this)
            }
        }
        (uiState.acceptedBuddies + uiState.outgoingBuddies).forEach { b ->
            KwCard(Modifier.fillMaxWidth()) { BuddyRowContent(b, b.name) { onRemove(b.id) }.invoke(this) }
        }
        // The button only opens the sheet; the invite itself is sent from the sheet through
        // StreakActions.
        ChunkyButton(stringResource(R.string.buddy_pick_title), { pickingBuddy.value = true }, Modifier.fillMaxWidth(), ButtonStyle.Primary)
        Spacer(Modifier.height(Spacing.lg))
    }
    if (pickingBuddy.value) {
        // Friends already paired or invited aren't offered again.
        val taken = buddies.map { it.buddyId }.toSet()
        // Dismissing the sheet clears the flag, which removes the sheet on the next composition.
        KwBottomSheet({ pickingBuddy.value = false }) {
            Column(Modifier.padding(horizontal = Spacing.lg)) {
                // StreakActions is a fun interface, so the lambda turns the chosen friend into an
                // onRespond call with the friend's user id; the sheet also gets pickingBuddy and
                // context, the two values shareBuddyInvite takes.
                BuddyTabSheet(uiState, taken, StreakActions { f -> onRespond(f.user.id) }, pickingBuddy, context).content(this)
            }
        }
    }
}

/** A message in the middle of the screen, with an action below it. */
@Composable
internal fun centerMessage(message: String, actionLabel: String, onAction: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(Spacing.xl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = AppColors.textSecondary, style = Typography.body, textAlign = TextAlign.Center)
        Spacer(Modifier.height(Spacing.lg))
        ChunkyButton(actionLabel, onAction, style = ButtonStyle.Primary)
    }
}

/** A card's title, with an optional value at its end (e.g. "3/7"). */
@Composable
internal fun sectionLabel(text: String, trailing: String? = null) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the title take the remaining width, which pushes the trailing value to
        // the row's end.
        Text(text, Modifier.weight(1f), color = AppColors.textPrimary, style = Typography.title)
        // With trailing null, only the title is drawn.
        if (trailing != null) Text(trailing, color = AppColors.textSecondary, style = Typography.label)
    }
}

/** A buddy's avatar. */
@Composable
internal fun BuddyAvatar(buddy: Buddy, size: androidx.compose.ui.unit.Dp) {
    // The fallback key is the buddy's id, not its display name.
    KwAvatar(buddy.avatar, buddy.name, fallbackKey = buddy.buddyId, size = size)
}

/** This month as a calendar ([summary]'s played and frozen days), under [label]. */
@Composable
internal fun CalendarCard(summary: MonthSummary, label: String, streak: Streak) {
    // YearMonth.parse expects ISO year-month text; anything unparseable falls back to the current
    // month instead of throwing.
    val month = runCatching { YearMonth.parse(summary.month) }.getOrDefault(YearMonth.now())
    val today = LocalDate.now()
    // associateBy keeps the last entry when two days share a date, and LinkedHashMap keeps the
    // summary's order.
    val days = LinkedHashMap(summary.days.associateBy { it.date })
    Column {
        // today is passed for two separate parameters.
        with(CalendarCardContent(summary.copy(label = label), month, days, today, today)) { invoke() }
        // The caption under the calendar repeats the current streak length as a day count.
        Text(
            stringResource(R.string.streak_milestone_days, streak.current),
            Modifier.fillMaxWidth().padding(top = Spacing.sm),
            color = AppColors.textSecondary, style = Typography.caption, textAlign = TextAlign.Center,
        )
    }
}

/** Marks today in the calendar: a dashed ring. */
@Composable
internal fun DayHighlight(modifier: Modifier) {
    Canvas(modifier, onDraw = DashedRingDrawer)
}

/** What the buddy picker does with the friend chosen. */
internal fun interface StreakActions {
    /**
     * A single abstract method lets callers pass a lambda, as buddyTab does.
     */
    fun chooseBuddy(friend: Friend)
}

/** Shares an invite to be streak buddies with someone not yet on the app; the picker closes. */
internal fun shareBuddyInvite(context: Context, pickingBuddy: MutableState<Boolean>) {
    // The picker is closed before the chooser starts, so it is already gone when the user returns.
    pickingBuddy.value = false
    // Only text is shared here; unlike the streak card share, no image or URI permission is
    // involved.
    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.buddy_invite_share_text))
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an activity.
    context.startActivity(
        Intent.createChooser(send, context.getString(R.string.buddy_share_invite)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
