/*
 * Copies each language value from the preferences flow into the view model's state while the flow
 * keeps emitting.
 */
package streak.ui

import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun StreakStatsCollector(viewModel: StreakViewModel) : Unit {
    viewModel.prefs.languageFlow.collect { lang -> viewModel.updateState { copy(language = lang) } }
}
