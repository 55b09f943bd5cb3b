/*
 * Runs a caller-supplied buddy operation while that buddy's id sits in the state's buddyBusy
 * collection. If the operation fails, it emits a StreakError event. It then reloads the buddy list
 * and triggers an engagement refresh. The busy marker is added before the block runs and removed
 * only after the reload, so the id stays marked through both network calls.
 */
package streak.ui

import app.bot.ErrorResult
import app.bot.SuccessResult
import app.bot.Result
import com.zalritec.khelwala.domain.repository.EngagementApiException
import com.zalritec.khelwala.feature.home.streak.StreakViewModel
import kotlinx.coroutines.flow.update

suspend fun BuddyRefreshTask(viewModel: StreakViewModel, block: suspend () -> Result<*>, buddyId: String) : Unit {
    viewModel._state.update { it.copy(buddyBusy = it.buddyBusy + buddyId) }
    val result = block()
    if (result is ErrorResult) {
        // Map the API error code to a message resource
        val code = (result.exception as? EngagementApiException)?.code
        // A code that isn't listed falls to the else value, as does a null code from an exception
        // that isn't an EngagementApiException.
        val messageRes = when (code) {
            "BUDDY_LIMIT" -> 2131689528
            "NOT_INVITEE" -> 2131689531
            "ALREADY_INVITED" -> 2131689526
            "NOT_FRIENDS" -> 2131689530
            "TOO_MANY_INVITES" -> 2131689532
            "NOT_FOUND" -> 2131689529
            "ALREADY_BUDDIES" -> 2131689525
            else -> 2131689527
        }
        viewModel.events.tryEmit(StreakError(messageRes))
    }
    // If the reload fails, the previously stored buddy list is kept.
    when (val fresh = viewModel.engagementRepository.getBuddies()) {
        is SuccessResult -> viewModel._state.update { it.copy(buddies = fresh.data) }
        else -> Unit
    }
    viewModel._state.update { it.copy(buddyBusy = it.buddyBusy - buddyId) }
    viewModel.engagementRepository.refresh()
}
