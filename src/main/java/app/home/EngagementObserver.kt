/*
 * Feeds each engagement emission to HomeFlowCollector case 0, which casts it to Engagement.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class EngagementObserver(
    private val viewModel: HomeViewModel
) {
    suspend fun observe() {
        viewModel.engagementRepository.engagement.collect(HomeFlowCollector(viewModel, 0))
    }
}
