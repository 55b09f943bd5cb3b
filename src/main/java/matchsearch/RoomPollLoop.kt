/*
 * Polls the room details about once a second until the view model's searching flag is set or the
 * coroutine is cancelled. Each success pushes the rebuilt players and the counts into state. Once
 * the room is full or reports it has started, the code sets the flag, builds a JSON roster and
 * posts LaunchGame, and that also ends the loop. Errors and other exceptions are logged and
 * polling goes on; cancellation is rethrown.
 */
package matchsearch

import app.bot.ErrorResult
import app.bot.Loading
import logging.Logger
import app.bot.SuccessResult
import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONArray
import org.json.JSONObject
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun CoroutineScope.roomPollLoop(viewModel: CreateRoomViewModel, roomId: String) {
    while (isActive && !viewModel.searching) {
        try {
            when (val result = viewModel.gameRepository.getRoomDetails(roomId)) {
                is SuccessResult -> {
                    val room = result.data
                    val capacity = room.players.size
                    val roomCapacity = room.mode.playerCount
                    
                    val roomPlayers = viewModel.buildPlayers(room.players, roomCapacity)
                    Logger.debug("Room poll: $capacity/$roomCapacity players (launched=${viewModel.searching})")
                    
                    viewModel.intent {
                        reduce { state.copy(players = roomPlayers, playersJoined = capacity, capacity = roomCapacity) }
                    }

                    // Either condition starts the game. For example, 3 of 4 players in a room that
                    // has already started still launches, with playerCount 3.
                    if (capacity >= roomCapacity || room.isStarted()) {
                        // Setting the flag before posting ends the while condition and skips the
                        // delay, so this loop run posts LaunchGame once.
                        viewModel.searching = true
                        Logger.debug("Room full ($capacity/$roomCapacity) — entering game")

                        val playersJson = JSONArray().apply {
                            room.players.forEachIndexed { idx, p ->
                                put(JSONObject().apply {
                                    put("userId",      p.id)
                                    // A blank name falls back to a 1-based label, so the player at
                                    // index 0 becomes "Player 1".
                                    put("displayName", p.name.ifBlank { "Player ${idx + 1}" })
                                    put("avatar",      p.avatar ?: "")
                                    put("playerIndex", idx)
                                    put("isAI",        false)
                                    put("pawns",       JSONArray(listOf(0, 0, 0, 0)))
                                })
                            }
                        }.toString()

                        viewModel.intent { 
                            postSideEffect(
                                LaunchGame(
                                    roomId = roomId, 
                                    playersJson = playersJson, 
                                    playerCount = capacity, 
                                    gameType = room.gameType
                                )
                            ) 
                        }
                    }
                }
                is ErrorResult -> Logger.warn("Room poll failed: ${result.message}")
                is Loading -> Unit
            }
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e // must not swallow cancellation
        } catch (e: Exception) {
            Logger.warnWithThrowable(e,"Room poll iteration threw — continuing")
        }
        // After a launch there is no wait, so the loop exits on its next check.
        if (!viewModel.searching) delay(1000L)
    }
}
