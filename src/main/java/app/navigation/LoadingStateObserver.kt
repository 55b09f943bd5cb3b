/*
 * Feeds every language-selected value to the collector's default branch.
 */
package app.navigation

import com.zalritec.khelwala.navigation.NavigationViewModel

class LoadingStateObserver(private val model: NavigationViewModel) {
    suspend operator fun invoke() {
        model.isLanguageSelected().collect(NavigationFlowCollector(model, 2))
    }
}
