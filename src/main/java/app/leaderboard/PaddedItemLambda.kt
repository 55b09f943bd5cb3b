/*
 * Puts the leaderboard section item in a lazy list, padded on all sides.
 */
package app.leaderboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

/**
 * Uses the sectionPadding value from Spacing on every edge.
 */
internal val PaddedItemLambda: @Composable LazyItemScope.() -> Unit = {
    LeaderboardSectionItem(
        Modifier.padding(Spacing.sectionPadding),
    )
}
