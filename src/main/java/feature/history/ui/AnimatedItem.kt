/*
 * Renders one history group's day header as a lazy-list item, padded to the screen's horizontal
 * spacing and animating to its new position when the list reorders.
 */
package feature.history.ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing
import feature.history.ui.Group as HistoryKey

class AnimatedItem(
    private val item: HistoryKey
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DayHeader(
            key = item,
            modifier = with(scope) {
                Modifier.padding(horizontal = Spacing.screenHorizontal).animateItemPlacement()
            }
        )
    }
}
