/*
 * Renders one difficulty tier as a header, an optional lock notice and a row of bot tiles. The
 * header shows the tier's title and rating range, and the tiles come from BotRoster for that tier.
 * When `locked` is true, tiles accept taps and write the tapped bot into `selection`, which the
 * caller owns and reads. When it is false, a notice appears, portraits are greyed with a lock
 * badge, and taps are disabled.
 */
package mind.ui

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import game.BotRoster
import game.Difficulty2
import game.MindBot
import com.zalritec.khelwala.R as Res
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import app.ui.theme.AppShapes

@Composable
fun ColumnScope.MindBotsCard(
    locked: Boolean,
    level: Difficulty2,
    selection: MutableState<MindBot?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Because the when is used as an expression, it must be exhaustive, so any new Difficulty2
        // value needs its own title string here. The result is upper-cased for display.
        val title = stringResource(when (level) {
            Difficulty2.NOVICE -> Res.string.mindEasy
            Difficulty2.AMATEUR -> Res.string.mindMedium
            Difficulty2.EXPERT -> Res.string.mindHard
            Difficulty2.MASTER -> Res.string.mindMaster
        }).uppercase()
        Text(
            title,
            style = Typography.sectionTitle,
            color = AppColors.accent,
        )
        // The weighted spacer takes all leftover width, which pushes the rating-range caption to
        // the row's right edge.
        Spacer(Modifier.weight(1f))
        Text(
            stringResource(Res.string.chooseTwoFrom, level.minRating, level.maxRating),
            style = Typography.caption,
            color = AppColors.textSecondary,
        )
    }

    // The notice shows only when `locked` is false. MASTER gets its own message and every other
    // tier shares the other one.
    if (!locked)
        Row(
            modifier = Modifier.padding(top = Spacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Rounded.Lock,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = AppColors.textSecondary,
            )
            Spacer(Modifier.width(Spacing.small))
            Text(
                stringResource(
                    if (level == Difficulty2.MASTER) Res.string.mastersOnlyTwoSlots
                    else Res.string.lockedUntilPremium
                ),
                style = Typography.caption,
                color = AppColors.textSecondary,
            )
        }

    Spacer(Modifier.height(Spacing.medium))

    // Each bot column and each filler spacer carries weight 1f, so the row splits its width into
    // equal slots.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.medium),
    ) {
        // With 3 bots in the tier, the loop adds 3 weighted columns and the repeat below adds 4 −
        // 3 = 1 spacer, so each tile keeps a quarter of the width. With 4 or more bots, repeat
        // gets zero or a negative count and adds nothing.
        val bots = BotRoster.botsByTier(level)
        for (bot in bots)
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(AppShapes.tile)
                    .clickable(enabled = locked) { selection.value = bot }
                    .padding(horizontal = 0.dp, vertical = Spacing.small),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // TopEnd alignment places the lock badge over the portrait's upper-right corner.
                Box(contentAlignment = Alignment.TopEnd) {
                    BotPortrait(
                        bot = bot,
                        size = 60.dp,
                        greyed = !locked,
                    )
                    if (!locked)
                        Icon(
                            Icons.Rounded.Lock,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = AppColors.textSecondary,
                        )
                }
                Text(
                    titleOf(bot),
                    style = Typography.body,
                    color = if (locked) AppColors.textPrimary else AppColors.textDisabled,
                    maxLines = 1,
                )
                Text(
                    bot.rating.toString(),
                    style = Typography.caption,
                    color = AppColors.textSecondary,
                )
            }
        // fill empty slots if fewer than 4 bots in this tier
        repeat(4 - bots.size) { Spacer(Modifier.weight(1f)) }
    }
}
