/*
 * Holds the content arguments and forwards them unchanged to MatchSearchContent when invoked
 * inside composition.
 */
package matchsearch

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class MatchSearchContentWrapper(
    private val spacing: Dp,
    private val isSearching: Boolean,
    private val modifier: Modifier,
    private val matchState: Int,
) {
    @Composable
    operator fun invoke() = MatchSearchContent(spacing, isSearching, modifier, matchState)
}
