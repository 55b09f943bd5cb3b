/*
 * Copies each engagement value from the repository's flow into the view model's state, suspending
 * for as long as the flow keeps emitting.
 */
package streak.ui

import com.zalritec.khelwala.feature.home.streak.StreakViewModel

suspend fun StreakEngagementCollector(viewModel: StreakViewModel) : Unit {
    viewModel.engagementRepository.engagement.collect { engagement ->
        viewModel.updateState { copy(engagement = engagement) }
    }
}
