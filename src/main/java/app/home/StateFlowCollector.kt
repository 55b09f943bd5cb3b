/*
 * Suspends the caller while it collects the view model's preferences state flow.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class StateFlowCollector(private val viewModel: HomeViewModel) {
    /**
     * A StateFlow never completes, so this returns only when the coroutine is cancelled.
     */
    suspend fun collect() {
        viewModel.preferencesDataStore.stateFlow.collect {
        }
    }
}
