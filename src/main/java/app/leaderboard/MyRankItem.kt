/*
 * Renders the user's own leaderboard entry inside a lazy list item as a "your rank" label followed
 * by the same EntryRow used for the other rows.
 */
package app.leaderboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.theme.AppColors
import app.ui.theme.Spacing
import app.ui.theme.Typography
import com.zalritec.khelwala.R
import com.zalritec.khelwala.core.model.LeaderboardEntry

class MyRankItem(
    val entry: LeaderboardEntry,
) {

    /**
     * Being an extension on LazyItemScope, it can only be called inside an item block, which is
     * how the list builder reaches it.
     */
    @Composable
    fun LazyItemScope.Content() {

        Text(
            text     = stringResource(R.string.leaderboard_your_rank),
            style    = Typography.textStyle,
            color    = AppColors.textColor,
            modifier = Modifier.padding(top = Spacing.top, bottom = Spacing.bottom),
        )

        EntryRow(entry = entry)
    }
}
