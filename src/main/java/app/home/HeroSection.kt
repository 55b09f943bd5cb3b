/*
 * Draws the home screen's header as a Compose column segment. A top row holds the logo, a streak
 * chip, an optional pending-sync chip and an optional help bell. Below it come a greeting, a
 * subtitle and a verified-skill chip. Guest status is read from the shared HomeState snapshot and
 * changes several parts. For a guest, the streak shows a blank Streak, friend-request hints are
 * hidden, the subtitle text changes, and tapping the chip opens the guest prompt instead of the
 * friends screen.
 */
package app.home

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.quest.streakChip
import app.ui.game.DiceVisualState
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Streak
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.game.GameChip
import app.ui.game.KwChip
import app.ui.game.KwLogo

class HeroSection(
    private val showBadge: Boolean,
    private val streakState: State<HomeState>,
    private val onFriendsClick: () -> Unit,
    private val showPendingBadge: Boolean,
    private val onShareClick: () -> Unit,
    private val onHelpClick: (() -> Unit)?,
    private val showGuestPrompt: MutableState<Boolean>
) {
    /**
     * Declared as a ColumnScope extension, so it can only be called inside a Column; its content
     * stacks vertically under the caller's column.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            KwLogo(size = Dimens.logoSize + Spacing.sectionGap)
            // The weight-1 spacer takes up all free width, which pushes the logo to the left edge
            // and the chips to the right.
            Spacer(modifier = Modifier.weight(1f))
            val state = streakState.value
            // Guests always get a default Streak. Signed-in users get the engagement streak, which
            // stays null when engagement has not loaded yet.
            val streak = if (state.isGuest) Streak() else state.engagement?.streak
            // A missing engagement or buddies value counts as 0, so the hint shows only for a
            // non-guest with at least one pending incoming request; for example, pendingIncoming
            // of 2 shows it, and null hides it.
            val hasPendingFriendRequests = !state.isGuest && (state.engagement?.buddies?.pendingIncoming ?: 0) > 0
            streakChip(
                streak = streak,
                activeQuestsFired = showBadge,
                onClick = remember(streakState, onFriendsClick) {
                    { if (streakState.value.isGuest) showGuestPrompt.value = true else onFriendsClick() }
                },
                hasPendingFriendRequests = hasPendingFriendRequests
            )
            Spacer(Modifier.width(Spacing.chipGap))
            if (showPendingBadge) {
                GameChip("⬆ " + stringResource(R.string.pending_sync), onClick = onShareClick)
            }
            // The spacer sits inside the check, so no gap is left at the row's end when there is
            // no help action.
            if (onHelpClick != null) {
                Spacer(Modifier.width(Spacing.chipGap))
                NotificationBell(onClick = onHelpClick)
            }
        }
        Spacer(Modifier.height(Spacing.headerGap))
        Text(text = stringResource(R.string.home_hero_greeting), color = AppColors.titleText, style = Typography.title)
        // The subtitle resource is chosen by guest status, reading the same state snapshot as the
        // row above.
        Text(text = stringResource(if (streakState.value.isGuest) R.string.skill_streak_btn else R.string.home_hero_subtitle), color = AppColors.subtitleText, style = Typography.subtitle, modifier = Modifier.padding(top = Spacing.subtitleTop))
        Spacer(Modifier.height(Spacing.sectionGap))
        KwChip(text = "✓ " + stringResource(R.string.verified_skill), kind = DiceVisualState.OnDark)
    }
}
