package com.zalritec.khelwala.feature.matchsearch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalritec.khelwala.core.model.GameMode
import com.zalritec.khelwala.core.model.Player
import com.zalritec.khelwala.core.network.api.FriendsApi
import com.zalritec.khelwala.domain.repository.FriendsRepository
import com.zalritec.khelwala.domain.repository.GameRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import matchsearch.CreateRoomEffect
import matchsearch.CreateRoomState
import matchsearch.LobbyPlayer
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container
import app.auth2.PreferencesStore

// CreateRoomViewModel.kt — creates the room, builds the lobby and polls the room while it is open.

@HiltViewModel
class CreateRoomViewModel
@Inject
constructor(
    private val gameRepository: GameRepository,
    private val friendsApi: FriendsApi,
    private val friendsRepository: FriendsRepository,
    private val preferencesDataStore: PreferencesStore,
) : ViewModel(), ContainerHost<CreateRoomState, CreateRoomEffect> {

    @Volatile private var searching = false
    private var lastRoomCode: String? = null
    private var job: Job? = null

    override val container: Container<CreateRoomState, CreateRoomEffect> =
        container(
            CreateRoomState(
                "create", "ludo", false, GameMode.TWO_PLAYER, listOf(3, 5, 7, 10), 5, false, null, null, 0, 2, "",
                false, emptyList(), emptyList(), 0, null, false, null,
            )
        ) {
            // This runs once when the container starts. It uses the selectedMode from the initial
            // state, TWO_PLAYER, and selectMode afterwards does not create a new room.
            gameRepository
                .createRoom(state.selectedMode)
                .onSuccess { msg ->
                    val code = msg.roomCode
                    lastRoomCode = code
                    reduce { state.copy(isLoading = false, code = code) }
                    // Polling starts only after the room is created; on failure there is no
                    // polling and only the error shows.
                    startRoomPolling(code)
                }
                .onFailure { ex ->
                    reduce {
                        state.copy(
                            isLoading = false,
                            errorMessage = "Failed to create room. (${ex.message})",
                        )
                    }
                }
        }

    // Maps players to lobby seats; seat colours depend on the room size, the first player is the host.
    private fun buildLobby(players: List<Player>, maxPlayers: Int): List<LobbyPlayer> {
        // Rooms of two or fewer get two colours, larger rooms get four. Any index past the list
        // falls back to "red", so a fifth player in a four-seat room is red.
        val colors =
            if (maxPlayers <= 2) listOf("red", "blue") else listOf("red", "green", "blue", "yellow")
        return players.mapIndexed { index, player ->
            var name = player.name
            if (name.isBlank()) {
                name = "Player ${index + 1}"
            }
            // The first player in the returned order is marked as host.
            LobbyPlayer(player.id, name, player.avatar, colors.getOrElse(index) { "red" }, index == 0)
        }
    }

    private fun startRoomPolling(roomCode: String) {
        // Cancel the earlier loop so only one room is polled at a time.
        job?.cancel()
        searching = false
        job = viewModelScope.launch {
            while (isActive) {
                // A failed fetch leaves the last lobby in place, and the next try comes 2 s later.
                gameRepository.getRoomPlayers(roomCode).onSuccess { players ->
                    intent { reduce { state.copy(players = buildLobby(players, state.maxPlayers)) } }
                }
                delay(2000)
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
    }

    fun selectMode(mode: GameMode) {
        intent {
            // Update state with the new mode
            reduce { state.copy(selectedMode = mode) }
        }
    }
}
