/*
 * Joins the room named by the typed join code and marks the join as in flight. It then either
 * reduces the joined room into state and starts its search, or clears the flag and shows the
 * error.
 */
package matchsearch

import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import matchsearch.CreateRoomEffect as CreateRoomSideEffect
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, CreateRoomSideEffect>.joinRoomEffect(viewModel: CreateRoomViewModel) {
    val code = state.joinCodeInput.trim()
    // Whitespace-only input trims to empty and returns with no state change, as does a join
    // already in flight.
    if (code.isEmpty() || state.isJoining) return
    reduce { state.copy(isJoining = true) }
    when (val result = viewModel.gameRepository.joinRoomByCode(code)) {
        is SuccessResult -> {
            // Stores the trimmed typed code, not any code the server returns.
            reduce(RoomJoinReducer(room = result.data, roomCode = code, viewModel = viewModel, actualPlayerCount = result.data.mode.playerCount))
            viewModel.startSearch(roomId = result.data.id)
        }
        is ErrorResult -> {
            reduce { state.copy(isJoining = false, error = result.message) }
            postSideEffect(ShowError(result.message ?: "Could not join room"))
        }
        else -> {}
    }
}
