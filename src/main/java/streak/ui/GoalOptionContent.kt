/*
 * Lays out the text of one goal option row that fills its enclosing Box. A day-count label takes
 * all spare width, then an XP label with a fixed symbol prefix, then a fixed trailing gap. Both
 * labels switch to the highlight colour when the option is selected and otherwise use separate
 * secondary and muted colours.
 */
package streak.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R

@Composable
internal fun BoxScope.GoalOptionContent(days: Int, selected: Boolean, xp: Int) {
    Row(Modifier.fillMaxSize().padding(horizontal = Spacing.contentPadding), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) pushes the XP label and spacer to the trailing edge.
        Text(stringResource(R.string.engagement_goal_option, days), modifier = Modifier.weight(1f),
            color = if (selected) AppColors.highlight else AppColors.textSecondary, style = Typography.goalTitle)
        Text("\u26A1 " + stringResource(R.string.engagement_goal_xp, xp),
            color = if (selected) AppColors.highlight else AppColors.textMuted, style = Typography.goalXp)
        androidx.compose.foundation.layout.Spacer(Modifier.width(Spacing.trailingGap))
    }
}
