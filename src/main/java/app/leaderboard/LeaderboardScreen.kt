/*
 * Draws the leaderboard route from LeaderboardViewModel's state: a header whose refresh action
 * calls refresh, one chip per period that selects it, then one body picked in a fixed order. The
 * screen keeps both the collected State and a snapshot of its value. The snapshot draws this pass,
 * while the refresh tap and the list content read the State itself. periodLabel supplies the chip
 * texts, EntryRow draws one ranked entry and LeaderboardSectionItem is a blank placeholder box.
 */
package app.leaderboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.game.DiceVisualState
import app.ui.game.KwAvatar
import app.ui.game.KwCard
import app.ui.game.KwChip
import app.ui.game.KwHeroHeader
import app.ui.game.RoundIconButton
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.LeaderboardEntry
import com.zalritec.khelwala.core.model.LeaderboardPeriod
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel

/**
 * Route "leaderboard": the period tabs, then the guest card, the offline message, placeholders
 * while the first load runs, or the ranked list with the viewer's own row pinned below it.
 */
@Composable
fun LeaderboardScreen(
    onBack: () -> Unit,
    onGoHome: () -> Unit,
    viewModel: LeaderboardViewModel = hiltViewModel(),
) {
    // Kept as a State so callbacks read the value at the time they run, not the one captured when
    // this pass composed.
    val uiState = viewModel.container.stateFlow.collectAsState()
    val state = uiState.value
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        KwHeroHeader(
            title = stringResource(R.string.tab_leaderboard),
            onBack = onBack,
            actions = {
                // Ignored while a load runs, as the history refresh is.
                RoundIconButton(Icons.Default.Refresh, stringResource(R.string.refresh), {
                    // Reads uiState rather than the snapshot, so a load that began since the last
                    // recomposition still blocks a second refresh.
                    if (!uiState.value.isLoading) viewModel.refresh(false)
                })
            },
        )
        Row(
            Modifier.fillMaxWidth().padding(Spacing.gutter),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            // One chip per constant, in declaration order. Tapping calls selectPeriod even when
            // that chip is already selected.
            LeaderboardPeriod.entries.forEach { period ->
                KwChip(
                    text = stringResource(periodLabel(period)),
                    kind = if (period == state.selectedPeriod) DiceVisualState.Selected else DiceVisualState.Neutral,
                    onClick = { viewModel.selectPeriod(period) },
                )
            }
        }
        when {
            // The branches are tested in order, so a guest sees this card even when an error or a
            // load is also in the state.
            state.isGuest -> KwCard(Modifier.fillMaxWidth().padding(Spacing.gutter)) {
                TrophyIconLambda()
                KwCardTextLambda()
                Spacer(Modifier.height(Spacing.lg))
                heroButtonLambda(onGoHome)()
            }
            // An error only takes over when nothing is loaded; with entries present, the old list
            // stays shown. With an empty list, an error wins over a running load.
            state.hasError && state.entries.isEmpty() -> Column(
                Modifier.fillMaxWidth().padding(Spacing.xxl),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                WifiOffIconLambda()
                Text(stringResource(R.string.leaderboard_offline), color = AppColors.textSecondary, style = Typography.body)
                Spacer(Modifier.height(Spacing.lg))
                ChunkyButton(stringResource(R.string.retry), { viewModel.refresh(false) }, style = ButtonStyle.Secondary)
            }
            // A load with entries already present falls through to the list, so a refresh keeps
            // the old rows instead of showing placeholders.
            state.isLoading && state.entries.isEmpty() -> LazyColumn(Modifier.fillMaxSize()) {
                item { PaddedTopItemLambda() }
                // Five placeholders in all: the padded top one, then these four.
                items(4) { PaddedItemLambda() }
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = Spacing.gutter, vertical = Spacing.sm),
                verticalArrangement = Arrangement.spacedBy(Spacing.xs),
            ) {
                // The own row is pinned only when it is not already on the list.
                LeaderboardContentLambda(uiState, 0, state.entries.any { it.isMe })(this)
            }
        }
    }
}

/**
 * An exhaustive when over the enum: a new period constant fails to compile until it gets a label
 * here.
 */
private fun periodLabel(period: LeaderboardPeriod): Int = when (period) {
    LeaderboardPeriod.WEEKLY -> R.string.leaderboard_period_weekly
    LeaderboardPeriod.MONTHLY -> R.string.leaderboard_period_monthly
    LeaderboardPeriod.ALL_TIME -> R.string.leaderboard_period_all_time
}

/** One ranked player: rank, avatar, name and level, and the period's XP; the viewer's row is tinted. */
@Composable
fun EntryRow(entry: LeaderboardEntry) {
    Row(
        Modifier.fillMaxWidth().clip(AppShapes.card)
            .background(if (entry.isMe) AppColors.selectedSurface else AppColors.surface)
            .padding(horizontal = Spacing.md, vertical = Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed width equal to the avatar size, so avatars line up whether the rank is #7 or
        // #128.
        Text("#${entry.rank}", color = AppColors.textSecondary, style = Typography.label, modifier = Modifier.width(Dimens.avatar))
        KwAvatar(photoUrl = entry.avatar, name = entry.displayName, fallbackKey = entry.userId, size = Dimens.avatar)
        Spacer(Modifier.width(Spacing.sm))
        // Weighted to take the width left over, which pushes the XP to the row's end; the name is
        // cut to one line.
        Column(Modifier.weight(1f)) {
            Text(entry.displayName, color = AppColors.textPrimary, style = Typography.label, maxLines = 1)
            Text("Lv ${entry.level}", color = AppColors.textSecondary, style = Typography.caption)
        }
        Text("${entry.xp} XP", color = AppColors.textPrimary, style = Typography.label)
    }
}

/** A placeholder row shown while the first page loads. */
@Composable
fun LeaderboardSectionItem(modifier: Modifier) {
    // No content, only a tinted card shape that fills the width and is the avatar size plus
    // Spacing.lg tall.
    Box(
        modifier.fillMaxWidth().height(Dimens.avatar + Spacing.lg).clip(AppShapes.card)
            .background(AppColors.surfaceVariant),
    )
}
