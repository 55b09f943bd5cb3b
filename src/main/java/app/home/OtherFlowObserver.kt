/*
 * Feeds each ads-removed-until preference value to HomeFlowCollector case 4, which converts it to
 * Long.
 */
package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel

class OtherFlowObserver(
    private val viewModel: HomeViewModel
) {
    suspend fun observe() {
        viewModel.preferencesDataStore.adsRemovedUntil.collect(HomeFlowCollector(viewModel, 4))
    }
}
