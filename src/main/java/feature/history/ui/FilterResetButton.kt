/*
 * Shows a secondary clear-filters button twice the hero icon width, with the small button height.
 * Its click runs FilterResetAction in mode 0, which sets the selection state to null and the
 * filter state to "ALL".
 */
package feature.history.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.ui.game.ButtonStyle
import app.ui.game.ChunkyButton
import app.ui.theme.Dimens
import com.zalritec.khelwala.R

class FilterResetButton(
    private val selectionState: MutableState<Any?>,
    private val filterState: MutableState<Any?>
) {
    @Composable
    operator fun invoke() {
        // Keyed on both states, so a new action is built only when either state object is
        // replaced, not on every recomposition.
        val action = remember(selectionState, filterState) {
            FilterResetAction(0, selectionState, filterState)
        }
        ChunkyButton(
            stringResource(R.string.history_clear_filters),
            action,
            modifier = Modifier.width(Dimens.heroIconSize * 2),
            style = ButtonStyle.Secondary,
            height = Dimens.buttonHeightSmall,
        )
    }
}
