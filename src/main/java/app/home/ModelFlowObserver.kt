/*
 * Feeds each streak-goal preference value to HomeFlowCollector case 2, which converts it to Int.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class ModelFlowObserver(
    private val viewModel: HomeViewModel
) {
    suspend fun observe() {
        viewModel.preferencesDataStore.streakGoal.collect(HomeFlowCollector(viewModel, 2))
    }
}
