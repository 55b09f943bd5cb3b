/*
 * Joins the matchmaking queue and, once joined, polls for a match in a coroutine kept in
 * viewModel.job. Polling runs while state.isSearching stays true and hands a match with a room ID
 * to handleMatchFound. A failed join instead clears isSearching and posts ShowError.
 */
package matchsearch

import androidx.lifecycle.viewModelScope
import app.bot.ErrorResult
import app.bot.Loading
import app.bot.SuccessResult
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.domain.repository.MatchPollResult
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import matchsearch.MatchSearchEvent as MatchSearchSideEffect

class JoinQueueAction(
    private val viewModel: MatchSearchViewModel,
) {

    suspend fun invoke(syntax: SimpleSyntax<MatchSearchState, MatchSearchSideEffect>) {
        // Only the exact value "2P" picks TWO_PLAYER; every other mode value falls to FOUR_PLAYER.
        val mode = if (viewModel.mode == "2P") GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER
        Logger.debug("Starting match search: mode=${viewModel.mode}")

        when (val result = viewModel.gameRepository.joinQueue(mode, viewModel.gameId)) {
            is SuccessResult -> {
                Logger.debug("Joined matchmaking queue successfully")
                // Cancels any earlier poll loop so a repeated join leaves just one loop polling.
                viewModel.job?.cancel()

                viewModel.job = viewModel.viewModelScope.launch {
                    val initialDelay = 1500L
                    val maxDelay = 15000L // Cap at 15 seconds
                    var pollDelay = initialDelay

                    // The isSearching flag is read again on every pass, so clearing it stops the
                    // loop after at most one more delay and poll.
                    while (isActive && viewModel.container.stateFlow.value.isSearching) {
                        // Waits before every poll, the first one included. Repeated errors raise
                        // the wait to 1500, 3000, 6000, 12000 and then hold it at 15000 ms, and
                        // any successful poll resets it to 1500.
                        delay(pollDelay)

                        when (
                            val pollResult = viewModel.gameRepository.pollMatchStatus(
                                if (viewModel.mode == "2P") GameMode.TWO_PLAYER else GameMode.FOUR_PLAYER,
                                viewModel.gameId,
                            )
                        ) {
                            is SuccessResult -> {
                                val poll: MatchPollResult = pollResult.data
                                Logger.debug("Match poll: matched=${poll.matched}, roomId=${poll.roomId}")
                                // A matched result without a room ID counts as no match, and
                                // polling goes on.
                                if (poll.matched && poll.roomId != null) {
                                    viewModel.handleMatchFound(poll)
                                    // Ends the coroutine, so no more polls follow the handoff.
                                    return@launch
                                }
                                // Reset delay on success
                                pollDelay = initialDelay
                            }
                            is ErrorResult -> {
                                Logger.error("Failed to poll match status: ${pollResult.message}")
                                // Exponential backoff on error
                                pollDelay = (pollDelay * 2).coerceAtMost(maxDelay)
                                Logger.debug("Poll backoff: next delay=${pollDelay}ms")
                            }
                            is Loading -> Unit
                        }
                    }
                }
            }
            is ErrorResult -> {
                val message = result.message ?: "Failed to join matchmaking"
                Logger.error("Failed to join queue: $message")
                // Clears isSearching and then posts the error as a side effect; no poll loop was
                // started on this path.
                syntax.reduce { state.copy(isSearching = false) }
                syntax.postSideEffect(ShowError(message))
            }
            is Loading -> Unit
        }
    }
}
