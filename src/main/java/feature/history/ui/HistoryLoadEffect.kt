/*
 * Starts a reset history load once, on first composition.
 */
package feature.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.zalritec.khelwala.feature.history.HistoryViewModel

@Composable
private fun HistoryLoadEffect(viewModel: HistoryViewModel) {
    // The Unit key keeps recomposition from running it again.
    LaunchedEffect(Unit) { viewModel.loadHistory(reset = true) }
}
