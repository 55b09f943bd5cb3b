/*
 * Joins a room by code, from a typed code or from a link. On success it reduces the room into
 * state and starts a search for it. On failure, link joins post a LinkJoinFailed code and other
 * joins show the error message.
 */
package matchsearch

import app.bot.ErrorResult
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import matchsearch.CreateRoomEffect as CreateRoomSideEffect
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun SimpleSyntax<CreateRoomState, CreateRoomSideEffect>.joinRoomByCodeEffect(viewModel: CreateRoomViewModel, roomCode: String, joinedFromLink: Boolean) {
    // Runs only when no room is held and no join is in flight, so repeated taps or link opens
    // start at most one request.
    if (state.roomId == null && !state.isJoining) {
        reduce { state.copy(isJoining = true) }
        when (val result = viewModel.gameRepository.joinRoomByCode(roomCode)) {
            is SuccessResult -> {
                // Prefers the code the server returns, keeping the passed code only when the room
                // carries none.
                reduce(RoomJoinReducer(room = result.data, roomCode = result.data.roomCode ?: roomCode, viewModel = viewModel, actualPlayerCount = result.data.mode.playerCount))
                viewModel.startSearch(roomId = result.data.id)
            }
            is ErrorResult -> if (joinedFromLink) {
                reduce { state.copy(isJoining = false) }

                val msg = (result.message ?: "").lowercase()

                // Checks run in order and the first match wins: "room full, game started" maps to
                // FULL, and a null message becomes empty and maps to OTHER.
                val reason = when {
                    "full" in msg -> LinkJoinFailed.JoinStatus.FULL
                    "expired" in msg || "not found" in msg || "invalid" in msg ||
                            "started" in msg || "finished" in msg || "ended" in msg -> LinkJoinFailed
                        .JoinStatus.EXPIRED

                    "update" in msg -> LinkJoinFailed.JoinStatus.UPDATE_REQUIRED
                    "cannot join" in msg || "blocked" in msg -> LinkJoinFailed.JoinStatus.BLOCKED
                    else -> LinkJoinFailed.JoinStatus.OTHER
                }
                postSideEffect(LinkJoinFailed(reason.code))
            } else {
                reduce { state.copy(isJoining = false, error = result.message) }
                postSideEffect(ShowError(result.message ?: "Could not join room"))
            }
            else -> {}
        }
    }
}
