/*
 * Renders the weekly goal card body: without a positive target, a title and a set-goal button;
 * otherwise a progress label, a grid of day cells and a footer. Progress is clamped to the target
 * before it drives the label and the cell colours. The same onClick serves both the set-goal
 * button and the edit link.
 */
package streak.ui

import app.ui.game.ButtonStyle
import app.ui.theme.AppColors
import app.ui.theme.AppShapes
import app.ui.theme.Dimens
import app.ui.theme.Spacing
import app.ui.theme.Typography
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import com.zalritec.khelwala.R
import app.ui.game.ChunkyButton

/**
 * Weekly goal card body: one cell per day of the goal, in a single row for goals of up to
 * seven days and in rows of ten otherwise, or a prompt to set a goal when none is set.
 */
class GoalRowContent(
    val target: Int,
    val onClick: () -> Unit,
    val progress: Int
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Zero or negative targets count as no goal; returning early also keeps chunked from being
        // given a size of zero, which it rejects.
        if (target <= 0) {
            sectionLabel(stringResource(R.string.weekly_goal_title))
            Spacer(Modifier.height(Spacing.medium))
            ChunkyButton(
                stringResource(R.string.weekly_goal_set),
                onClick, Modifier.fillMaxWidth(), ButtonStyle.Primary,
                height = Dimens.buttonHeight
            )
            return
        }
        // Example: progress 9 with target 5 shows 5/5 and fills every cell, while a negative
        // progress shows 0.
        val safeProgress = progress.coerceIn(0, target)
        sectionLabel(stringResource(R.string.weekly_goal_title), "$safeProgress/$target")
        Spacer(Modifier.height(Spacing.medium))
        // Targets up to 7 fit in one row; larger ones wrap every 10 cells, so target 12 gives rows
        // of days 0–9 and 10–11.
        val cells = if (target <= 7) target else 10
        (0 until target)
            .chunked(cells)
            .forEach { row ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Spacing.small)
                ) {
                    row.forEach { day ->
                        val on = day < safeProgress
                        // Only the first unfilled cell is outlined, and none once the goal is met:
                        // progress 3 of 5 fills cells 0–2 and borders cell 3.
                        val isCurrent = day == safeProgress && safeProgress < target
                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(AppShapes.cell)
                                .background(if (on) AppColors.accent else AppColors.surface)
                                .then(
                                    if (isCurrent) Modifier.border(
                                        Dimens.borderWidth,
                                        AppColors.accent,
                                        AppShapes.cell
                                    )
                                    else Modifier
                                )
                        )
                    }
                    // Pads a short last row with weighted spacers so its cells keep the width of
                    // full rows; the 2-cell row in the example above gets 8 spacers.
                    repeat(cells - row.size) { Spacer(Modifier.weight(1f)) }
                }
                Spacer(Modifier.height(Spacing.small))
            }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Reward text appears once progress reaches the target; otherwise the weighted spacer
            // still pushes the edit link to the right end.
            if (progress >= target) Text(stringResource(R.string.weekly_goal_hit_reward), Modifier.weight(1f), AppColors.highlight, style = Typography.bodyEmphasis)
            else Spacer(Modifier.weight(1f))
            // Clipping before clickable keeps the ripple inside the chip shape, and padding after
            // clickable widens the tap area.
            Text(
                stringResource(R.string.weekly_goal_edit),
                Modifier
                    .clip(AppShapes.chip)
                    .clickable(onClick = onClick)
                    .padding(Spacing.small),
                AppColors.link,
                style = Typography.body
            )
        }
    }
}
