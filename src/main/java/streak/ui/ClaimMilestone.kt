package streak.ui

import androidx.compose.ui.geometry.Offset
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.domain.repository.StreakMilestone
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.launch

/** A milestone tile's claim (the tile hands its centre as [origin], where the reward burst starts). */
fun claimMilestone(origins: MutableMap<String, Offset>, viewModel: StreakViewModel, milestone: StreakMilestone, origin: Offset) {
    // The origin is recorded under "m" plus the day count even when the claim below is
    // skipped; for example, 7 days gives "m7".
    origins["m${milestone.days}"] = origin
    val key = "m${milestone.days}"
    // A claim starts only if this key is not already in claiming and the milestone is
    // claimable, so repeat taps during a claim start nothing.
    if (key !in viewModel.stateFlow.value.claiming && milestone.claimable) {
        viewModel.viewModelScope.launch { ClaimMilestoneAction(viewModel, milestone, key) }
    }
}
