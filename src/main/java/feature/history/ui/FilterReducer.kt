/*
 * Holds reducers that read HistoryState from an Orbit SimpleContext and return a copy with loading
 * or paging fields changed, plus a key function for game types.
 */
package feature.history.ui

import com.zalritec.khelwala.core.model.GameType
import org.orbitmvi.orbit.syntax.simple.SimpleContext

private val gameTypeKey: (GameType) -> Any = { type ->
    "g_" + type.id
}

/**
 * Also nulls error so a stale one does not outlast the new load.
 */
private val loadingStartedReducer: (SimpleContext<HistoryState>) -> HistoryState = { state ->
    state.state.copy(isLoading = true, error = null)
}

private val loadingMoreStartedReducer: (SimpleContext<HistoryState>) -> HistoryState = { state ->
    state.state.copy(isLoadingMore = true)
}

/**
 * Only clears isLoadingMore; games and offset keep their values.
 */
private val loadingMoreReducer: (SimpleContext<HistoryState>) -> HistoryState = { state ->
    state.state.copy(isLoadingMore = false)
}

// Resets paging and starts a fresh load.
private val filtersClearedReducer: (SimpleContext<HistoryState>) -> HistoryState = { state ->
    state.state.copy(
        isLoading     = true,
        currentOffset = 0,
        games         = emptyList()
    )
}
