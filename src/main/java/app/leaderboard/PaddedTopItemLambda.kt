/*
 * Puts the leaderboard section item in a lazy list, padded only at the top.
 */
package app.leaderboard

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

/**
 * Unlike PaddedItemLambda, only the top edge gets sectionTopPadding.
 */
internal val PaddedTopItemLambda: @Composable LazyItemScope.() -> Unit = {
    LeaderboardSectionItem(
        Modifier.padding(top = Spacing.sectionTopPadding),
    )
}
