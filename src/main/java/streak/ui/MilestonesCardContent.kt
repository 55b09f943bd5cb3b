/*
 * Builds the content of a streak milestones card as a lambda that runs inside a Compose column.
 * When the streak has a next milestone, it shows that milestone's day count and reward, then an
 * animated bar measuring progress from the previous milestone up to it. Otherwise it shows an
 * all-milestones message. Either way, a horizontally scrolling row follows with one tile per
 * milestone, marked reached when its key is in reachedKeys. The instantAnimation flag and click
 * handler are passed on to every tile.
 */
package streak.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.fx.ClaimBurst
import app.quest.MilestoneTile as milestoneTile
import app.quest.ProgressBar as progressBar
import app.ui.theme.AppColors
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Streak

/**
 * Returns the content lambda instead of drawing it, so the caller decides where to run it in a
 * ColumnScope, and stringResource and the animation state resolve when it runs.
 */
internal fun MilestonesCardContent(
    streak: Streak,
    instantAnimation: Boolean,
    reachedKeys: Set<String>,
    onMilestoneClick: ClaimBurst,
): @Composable ColumnScope.() -> Unit = {
    val next = streak.nextMilestone
    if (next != null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                // Both text lines read the same next milestone, so the day count appears in the
                // title and again in the reward line.
                Text(
                    stringResource(R.string.quest_streak_next_milestone, next.days),
                    style = Typography.titleSmall,
                    color = AppColors.ink
                )
                Text(
                    stringResource(R.string.quest_streak_milestone_reward, next.days, next.xp),
                    style = Typography.bodySmall,
                    color = AppColors.textSecondary
                )
            }
            Text("\uD83C\uDF81", style = Typography.titleSmall)
        }
        Spacer(Modifier.height(Spacing.md))
        // Progress bar showing days from last milestone to next
        val previousDays = streak.milestones.filter { it.days < next.days }.maxOfOrNull { it.days } ?: 0
        val rangeStart = previousDays
        val rangeEnd = next.days
        // With a current streak of 5 between milestones 3 and 7, progress is (5 - 3) / (7 - 3) =
        // 0.5; the divisor is kept at least 1 so a next milestone at 0 days cannot divide by zero.
        val progress = (streak.current - rangeStart).toFloat() / (rangeEnd - rangeStart).coerceAtLeast(1)
        // The target is clamped to 0 to 1, so a streak below rangeStart shows an empty bar;
        // tween(0) jumps straight to the value, while the low-stiffness spring eases toward it
        // slowly.
        val animProgress = animateFloatAsState(
            targetValue = progress.coerceIn(0f, 1f),
            animationSpec = if (instantAnimation) tween(0) else spring(stiffness = 50f),
            label = "ms"
        ).value
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.weight(1f)) {
                progressBar(
                    progress = animProgress,
                    color = AppColors.highlightScore,
                    modifier = Modifier.fillMaxWidth().height(14.dp),
                    trackColor = Color.Transparent
                )
            }
            Spacer(Modifier.width(Spacing.sm))
            // Clipping comes before the background so the fill stays inside the 32 dp circle that
            // the border outlines.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(AppColors.goldSoft)
                    .border(Dimens.border, AppColors.highlightScore, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text("\uD83C\uDF81", style = Typography.label)
            }
        }
    } else {
        Text(
            stringResource(R.string.quest_streak_all_milestones),
            style = Typography.body,
            color = AppColors.textSecondary
        )
    }

    if (streak.milestones.isNotEmpty()) {
        // The tile row depends only on the milestone list, so it also shows after every milestone
        // is passed.
        Spacer(Modifier.height(Spacing.md))
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(vertical = Spacing.sm),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm)
        ) {
            for (m in streak.milestones) {
                // Milestones being claimed are keyed as "m<days>", as the claim records them
                val key = "m${m.days}"
                // Milestones with the same day count share one key, so they are always marked
                // busy together.
                val reached = reachedKeys.contains(key)
                // Each tile gets the reached flag computed above, plus the shared animation flag
                // and click handler.
                milestoneTile(m, reached, instantAnimation, onMilestoneClick)
            }
        }
    }
}
