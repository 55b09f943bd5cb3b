/*
 * Reads the stored pending route once and logs it. When a route is present, it is copied into
 * mutableUpdateInfo and then cleared from storage, so each stored route is consumed only once.
 */
package app.navigation

import com.zalritec.khelwala.navigation.NavigationViewModel
import logging.Logger

class PendingRouteCollector(private val model: NavigationViewModel) {
    suspend operator fun invoke() {
        val route = model.preferencesStore.getPendingNavigationRoute()
        Logger.debug("NavigationViewModel: Pending route from DataStore = $route")
        if (route != null) {
            model.mutableUpdateInfo.value = route
            model.preferencesStore.clearPendingNavigationRoute()
        }
    }
}
