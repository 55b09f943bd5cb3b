/*
 * Claims a streak milestone by its day count. The caller's claim key is held in the state's
 * claiming collection while the request runs. On success, the cached engagement is marked claimed
 * locally and a Claimed event carries the key and XP. On error, a StreakError distinguishes a
 * rejected claim from other failures. The key is released before the repository refresh runs.
 */
package streak.ui

import app.bot.Loading
import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.R as StreakR
import com.zalritec.khelwala.domain.repository.ClaimRejectedException
import com.zalritec.khelwala.domain.repository.StreakMilestone
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.flow.update

suspend fun ClaimMilestoneAction(viewModel: StreakViewModel, milestone: StreakMilestone, claimKey: String): Unit {
    viewModel._state.update { it.copy(claiming = it.claiming + claimKey) }
    when (val result = viewModel.engagementRepository.claimMilestone(milestone.days)) {
        is SuccessResult -> {
            // Mark the claimed milestone locally so the UI updates without a reload.
            viewModel._state.update { state ->
                state.copy(
                    engagement = state.engagement?.copy(
                        streak = state.engagement.streak.copy(
                            milestones = state.engagement.streak.milestones.map {
                                // Milestones are matched by days, so every milestone with that day
                                // count is flagged. If engagement is null, it stays null.
                                if (it.days == milestone.days) it.copy(claimed = true) else it
                            },
                        ),
                    ),
                )
            }
            // A returned XP of zero or less falls back to the milestone's own value: a result of 0
            // with milestone.xp 50 emits 50.
            val xp = result.data.xp.takeIf { it > 0 } ?: milestone.xp
            viewModel.events.tryEmit(Claimed(key = claimKey, xp = xp))
        }
        is ErrorResult -> viewModel.events.tryEmit(
            StreakError(
                if (result.exception is ClaimRejectedException) StreakR.string.streak_claim_rejected
                else StreakR.string.streak_claim_failed,
            ),
        )
        is Loading -> Unit
    }
    // This runs after success and failure alike, so the claim key is always released.
    viewModel._state.update { it.copy(claiming = it.claiming - claimKey) }
    // Refresh the engagement data after the local update.
    viewModel.engagementRepository.refresh()
}
