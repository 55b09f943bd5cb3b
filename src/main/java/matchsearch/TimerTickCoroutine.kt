package matchsearch

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Adds one to [elapsedSeconds] every second while [MatchSearchState.isSearching] is true and
 * [MatchSearchState.matchFound] is false; returns as soon as that no longer holds.
 */
private suspend fun tickTimer(uiState: State<MatchSearchState>, elapsedSeconds: MutableIntState) {
  // The state is re-read on every pass. The check comes before the delay, so one more tick can
  // land after searching ends.
  while (uiState.value.isSearching && !uiState.value.matchFound) {
    delay(1000)
    elapsedSeconds.intValue += 1
  }
}
