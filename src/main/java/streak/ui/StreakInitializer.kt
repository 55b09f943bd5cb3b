package streak.ui

import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.app.bot.Result
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

suspend fun StreakInitializer(viewModel: StreakViewModel) : Unit {
    viewModel.inviteFriends()
    // Buddies load in a separate coroutine, so this function returns without waiting for them.
    viewModel.viewModelScope.launch {
        when (val result = viewModel.engagementRepository.getBuddies()) {
            is Result.Success -> viewModel._state.update {
                it.copy(buddies = result.data, buddiesError = false)
            }
            is Result.Error -> viewModel._state.update {
                // Flags an error only when no buddies are loaded yet, so stale buddies stay shown.
                it.copy(buddiesError = it.buddies == null)
            }
            is Result.Loading -> Unit
        }
    }
}
