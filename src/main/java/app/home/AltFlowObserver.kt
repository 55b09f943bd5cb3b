/*
 * Feeds each streak-freeze preference value to HomeFlowCollector's Boolean case 3.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class AltFlowObserver(
    private val viewModel: HomeViewModel
) {
    suspend fun observe() {
        viewModel.preferencesDataStore.streakFreeze.collect(HomeFlowCollector(viewModel, 3))
    }
}
