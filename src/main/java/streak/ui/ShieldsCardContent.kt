/*
 * Lays out a streak-freeze card inside a column. It shows a large shield, a count line, a status
 * line, a row of small shields, and a how-to line at the bottom. Every value is read from the one
 * Streak held by the object, which is read again at each composition, so the object keeps no state
 * of its own.
 */
package streak.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.quest.FreezeShield as freezeShield
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.domain.repository.Streak

internal class ShieldsCardContent(private val streak: Streak) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The large shield is filled whenever at least one freeze is held, whatever the cap
            // is.
            freezeShield(filled = streak.freezes > 0, size = 44.dp)
            Spacer(Modifier.width(Spacing.md))
            // weight(1f) gives the text column the width left between the large shield and the row
            // of small shields.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    stringResource(
                        R.string.streak_freeze_count,
                        streak.freezes,
                        streak.maxFreezes
                    ),
                    style = Typography.label,
                    color = AppColors.textPrimary
                )
                // At or above the cap the full message shows. Otherwise the wait until the next
                // freeze shows, floored at 1, so an nextFreezeIn of 0 or less reads as 1.
                val subtitle =
                    if (streak.freezes >= streak.maxFreezes) stringResource(R.string.streak_freeze_full)
                    else stringResource(R.string.streak_freeze_next, streak.nextFreezeIn.coerceAtLeast(1))
                Text(subtitle, style = Typography.labelSmall, color = AppColors.textMuted)
            }
            Row(horizontalArrangement = Arrangement.Start) {
                // Show between one and four small shields, filled for each freeze held
                repeat(streak.maxFreezes.coerceIn(1, 4)) { i ->
                    freezeShield(filled = i < streak.freezes, size = 22.dp)
                    // A spacer follows every small shield, including the last, so the row ends
                    // with a trailing gap.
                    Spacer(Modifier.width(Spacing.xxs))
                }
            }
        }
        // A small gap separates the shield row from the how-to text below it.
        Spacer(Modifier.height(Spacing.sm))
        Text(stringResource(R.string.streak_freeze_howto), style = Typography.bodySmall, color = AppColors.textSecondary)
    }
}
