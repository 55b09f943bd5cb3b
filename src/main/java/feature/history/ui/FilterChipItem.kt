/*
 * Renders a horizontal row of two pills, won and lost, which hold no state and report each new
 * filter through onFilterChange. Tapping the pill that is already selected sends ALL, so each pill
 * acts as a toggle and at most one shows as selected.
 */
package feature.history.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zalritec.khelwala.R
import app.ui.theme.AppColors

@Composable
private fun FilterChips(
    filter: ResultFilter,
    onFilterChange: (ResultFilter) -> Unit
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            // Example: with filter WON, tapping this pill sends ALL; with ALL or LOST it sends
            // WON.
            FilterPill(
                label = stringResource(R.string.filter_won),
                selected = filter == ResultFilter.WON,
                color = AppColors.win,
                onClick = {
                    onFilterChange(
                        if (filter == ResultFilter.WON) ResultFilter.ALL
                        else ResultFilter.WON
                    )
                }
            )
        }
        item {
            // Mirrors the won pill: LOST toggles back to ALL, and any other filter switches to
            // LOST.
            FilterPill(
                label = stringResource(R.string.filter_lost),
                selected = filter == ResultFilter.LOST,
                color = AppColors.loss,
                onClick = {
                    onFilterChange(
                        if (filter == ResultFilter.LOST) ResultFilter.ALL
                        else ResultFilter.LOST
                    )
                }
            )
        }
    }
}
