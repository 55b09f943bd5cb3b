/*
 * Calls the view model's inviteFriends, then starts a buddy-list load in viewModelScope. Because
 * the load is launched, this function returns without waiting for the result.
 */
package streak.ui

import app.bot.Loading
import app.bot.ErrorResult
import app.bot.SuccessResult
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

suspend fun StreakInitializer(viewModel: StreakViewModel) : Unit {
    viewModel.inviteFriends()
    viewModel.viewModelScope.launch {
        when (val result = viewModel.engagementRepository.getBuddies()) {
            is SuccessResult -> viewModel._state.update {
                it.copy(buddies = result.data, buddiesError = false)
            }
            is ErrorResult -> viewModel._state.update {
                // An error sets buddiesError only when no buddy list was stored earlier, so an
                // older list is kept rather than replaced by an error.
                it.copy(buddiesError = it.buddies == null)
            }
            is Loading -> Unit
        }
    }
}
