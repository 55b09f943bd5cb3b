/*
 * Collects pending routes until cancelled, with each value handled by the kind 0 collector.
 */
package app.navigation

import com.zalritec.khelwala.navigation.NavigationViewModel

class RouteEventObserver(private val model: NavigationViewModel) {
    suspend operator fun invoke() {
        model.preferencesStore.pendingNavigationRouteFlow.collect(NavigationFlowCollector(model, 0))
    }
}
