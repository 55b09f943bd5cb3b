package feature.history.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import app.ui.theme.Spacing

/**
 * Lazy-list body for the empty states: mode 0 adds the empty-filtered section,
 * other modes add the empty section followed by a trailing item.
 */
class LazyColumnContent(
    private val mode: Int,
    private val action: () -> Unit
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope) {
        when (mode) {
            // The section gets a literal 0 or 1, not the mode, so any nonzero mode renders as 1.
            0 -> scope.item { SectionItemContent(0, action).invoke(this) }
            else -> {
                scope.item { SectionItemContent(1, action).invoke(this) }
                // A trailing spacer follows only the unfiltered empty message.
                scope.item { Spacer(Modifier.height(Spacing.screenHorizontal)) }
            }
        }
    }
}
