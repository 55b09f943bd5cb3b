package app.home

import com.zalritec.khelwala.feature.home.HomeViewModel
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax

class CachedEngagementLoader(
    private val viewModel: HomeViewModel
) {
    suspend fun load(syntax: SimpleSyntax<HomeState, *>) {
        // A true result from readPreferenceValue (a guest) ends the load before the cached
        // engagement is read.
        if (viewModel.readPreferenceValue()) return
        viewModel.engagementRepository.loadCached()
    }
}
