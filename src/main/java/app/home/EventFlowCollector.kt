/*
 * Suspends the caller while it collects the view model's preferences event flow.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class EventFlowCollector(private val viewModel: HomeViewModel) {
    /**
     * Returns only when the flow completes or the calling coroutine is cancelled.
     */
    suspend fun collect() {
        viewModel.preferencesDataStore.eventFlow.collect {
        }
    }
}
