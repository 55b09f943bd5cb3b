/*
 * Calls loadMore when auto-loading is on and more entries exist, skipping it during any load or
 * while the list is empty.
 */
package feature.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.zalritec.khelwala.feature.history.HistoryViewModel

@Composable
private fun AutoLoadEffect(
    viewModel: HistoryViewModel,
    autoLoadEnabled: State<Boolean>,
    historyState: State<HistoryState>
) {
    // Reruns only when either key changes, not when the loading flags flip.
    LaunchedEffect(autoLoadEnabled.value, historyState.value.hasMore) {
        if (autoLoadEnabled.value && historyState.value.hasMore
            && !historyState.value.isLoading && !historyState.value.isLoadingMore
            && historyState.value.games.isNotEmpty()
        ) viewModel.loadMore()
    }
}
