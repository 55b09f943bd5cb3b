/*
 * Feeds each pending-offline-results count to HomeFlowCollector case 1, which converts it to Int.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class PendingOfflineObserver(
    private val viewModel: HomeViewModel
) {
    suspend fun observe() {
        viewModel.engagementRepository.pendingOfflineResults.collect(HomeFlowCollector(viewModel,
            1))
    }
}
