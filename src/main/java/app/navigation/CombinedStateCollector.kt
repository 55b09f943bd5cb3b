/*
 * Merges three flows into a pair: whether the language is selected, onboarding is complete and the
 * user id is non-empty, together with that id. For example, a null id gives false.
 * distinctUntilChanged lets the kind 1 collector, which fetches the push token, run only when the
 * pair changes.
 */
package app.navigation

import com.zalritec.khelwala.navigation.NavigationViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class CombinedStateCollector(private val model: NavigationViewModel) {
    suspend operator fun invoke() {
        combine(
            model.isLanguageSelected(),
            model.preferencesStore.onboardingCompleteFlow,
            model.preferencesStore.userIdFlow
        ) { languageSelected, onboardingComplete, userId ->
            Pair(languageSelected == true && onboardingComplete == true && !userId.isNullOrEmpty(), userId)
        }
            .distinctUntilChanged()
            .collect(NavigationFlowCollector(model, 1))
    }
}
