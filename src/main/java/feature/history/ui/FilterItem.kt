/*
 * Renders the filter chip row as a lazy-list item and turns chip changes into writes on two shared
 * mutable states through StateUpdater callbacks.
 */
package feature.history.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.ui.game.StateUpdater
import com.zalritec.khelwala.core.model.GameType

class FilterItem(
    private val items: List<GameType>,
    private val gameType: GameType,
    private val handler: ResultFilter,
    private val startState: MutableState<Any?>,
    private val endState: MutableState<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Each callback is remembered against its own state, so recomposition passes FilterChips
        // the same instance until that state object is replaced.
        val onStartChange = remember(startState) { StateUpdater(startState, 7) }
        val onEndChange = remember(endState) { StateUpdater(endState, 8) }
        FilterChips(
            games = items,
            selected = gameType,
            result = handler,
            onType = onStartChange,
            onResult = onEndChange,
        )
    }
}
