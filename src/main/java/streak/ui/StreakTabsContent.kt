/*
 * Draws a two-tab switcher inside a BoxWithConstraints scope as three stacked layers: a full-width
 * track, a primary-coloured pill that springs between the two halves, and a row of two equal-width
 * clickable labels. The pill's position comes only from selectedIndex and maxWidth, so the caller
 * owns the selection and must pass the new index back after onTabSelect. The second label is
 * formatted from streakCount and bestStreak, and it gets an accent dot while badgeCount is
 * positive.
 */
package streak.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

@Composable
internal fun BoxWithConstraintsScope.StreakTabsContent(
    selectedIndex: Int,
    streakCount: Int,
    bestStreak: Int,
    onReselect: () -> Unit,
    onTabSelect: (Int) -> Unit,
    badgeCount: Int,
) {
    // Each tab takes half of the maximum width, so at 360.dp the pill animates toward 0.dp or
    // 180.dp. Any index other than 0 targets the second half.
    val tabWidth = maxWidth / 2
    val tabX by animateDpAsState(
        targetValue = if (selectedIndex == 0) 0.dp else tabWidth,
        animationSpec = spring(stiffness = 400f),
        label = "tabX",
    )
    // The order here fixes the tab indices: 0 is the leaderboard and 1 is the streak.
    val labels = listOf(
        stringResource(R.string.tab_leaderboard),
        stringResource(R.string.tab_streak, streakCount, bestStreak),
    )
    // Layers are painted in declaration order, so the track sits under the pill and the labels are
    // drawn on top of both.
    Box(Modifier.fillMaxWidth().height(44.dp).clip(AppShapes.tabShape).background(AppColors.surface))
    // The 3.dp padding is applied after width, so the coloured pill sits inset inside its half of
    // the track.
    Box(
        Modifier.offset(x = tabX).width(tabWidth).height(44.dp).padding(3.dp)
            .clip(AppShapes.tabShape).background(AppColors.primary),
    )
    Row(Modifier.fillMaxWidth().height(44.dp), Arrangement.Start) {
        labels.forEachIndexed { index, label ->
            val selected = selectedIndex == index
            // weight(1f) gives each label half the row, which matches tabWidth, so the tap target
            // lines up with the pill.
            Box(
                Modifier.weight(1f).fillMaxSize().clip(AppShapes.tabShape)
                    .tabSelectedSemantics(selectedIndex, index)
                    .clickable(role = Role.Tab) {
                        // A tap on the tab that is already selected fires neither callback.
                        // Otherwise onReselect always runs before onTabSelect.
                        if (selectedIndex != index) {
                            onReselect()
                            onTabSelect(index)
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label, style = Typography.tabLabel,
                        color = if (selected) AppColors.onPrimary else AppColors.onSurfaceVariant,
                    )
                    // dot on the second tab while badgeCount is positive
                    if (index == 1 && badgeCount > 0) {
                        Spacer(Modifier.width(Spacing.small))
                        Box(Modifier.size(9.dp).clip(CircleShape).background(AppColors.accent))
                    }
                }
            }
        }
    }
}
